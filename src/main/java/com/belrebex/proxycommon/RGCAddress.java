package com.belrebex.proxycommon;

/**
 * Address result that adds these fields to ProxyAddress. The setters store values without checks.
 * String fields stay null and numbers stay 0.0 until they are set.
 */
public class RGCAddress extends ProxyAddress {

	private static final long serialVersionUID = -5646579810997015512L;
	private double distance;
	private String signage;
	private double weight;
	private String areaName;
	private String connectingRoad;

	private String SubCity;

	private String LocalCity;

	public RGCAddress()
	{
		super();
	}

	/**
	 * @param subCity
	 *            The subCity to set.
	 */
	public void setSubCity(String subCity) {
		SubCity = subCity;
	}

	/**
	 * @return Returns the subCity.
	 */
	public String getSubCity() {
		return SubCity;
	}

	/**
	 * @param localCity
	 *            The localCity to set.
	 */
	public void setLocalCity(String localCity) {
		LocalCity = localCity;
	}

	/**
	 * @return Returns the localCity.
	 */
	public String getLocalCity() {
		return LocalCity;
	}

	/**
	 * @return Returns the areaName.
	 */
	public String getAreaName() {
		return areaName;
	}

	/**
	 * @param areaName
	 *            The areaName to set.
	 */
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	/**
	 * @return Returns the distance.
	 */
	public double getDistance() {
		return distance;
	}

	/**
	 * @param distance
	 *            The distance to set.
	 */
	public void setDistance(double distance) {
		this.distance = distance;
	}

	/**
	 * @return Returns the signage.
	 */
	public String getSignage() {
		return signage;
	}

	/**
	 * @param signage
	 *            The signage to set.
	 */
	public void setSignage(String signage) {
		this.signage = signage;
	}

	/**
	 * @return Returns the weight.
	 */
	public double getWeight() {
		return weight;
	}

	/**
	 * @param weight
	 *            The weight to set.
	 */
	public void setWeight(double weight) {
		this.weight = weight;
	}

	/**
	 * @return Returns the connectingRoad.
	 */
	public String getConnectingRoad() {
		return connectingRoad;
	}

	/**
	 * @param connectingRoad
	 *            The connectingRoad to set.
	 */
	public void setConnectingRoad(String connectingRoad) {
		this.connectingRoad = connectingRoad;
	}

}
