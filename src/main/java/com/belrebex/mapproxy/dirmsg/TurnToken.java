package com.belrebex.mapproxy.dirmsg;

import org.apache.xerces.dom.DocumentImpl;

/** 
 * A subclass of <code>AbstractMessageToken</code> used for storing Turn Direction.
 * 
 */
public class TurnToken extends AbstractMessageToken {
	
	/**
	 * add serial version UID for Serializable interface
	 */
	public static final long serialVersionUID = 875743809272322082l;

	/**
	 * The two constant sets below share the values 0 to 7 and index the same string tables, so
	 * either set can be passed to the int constructors.
	 */
	public final static int UNKNOWN = -1;
	public final static int CONTINUE_TO = 0;
	public final static int HEAD_RIGHT_TO = 1;
	public final static int TURN_RIGHT_TO = 2;
	public final static int TURN_HARD_RIGHT_TO = 3;
	public final static int U_TURN_TO = 4;
	public final static int TURN_HARD_LEFT_TO = 5;
	public final static int TURN_LEFT_TO = 6;
	public final static int HEAD_LEFT_TO = 7;

	public final static int CONTINUE= 0;
	public final static int HEAD_RIGHT= 1;
	public final static int TURN_RIGHT= 2;
	public final static int TURN_HARD_RIGHT= 3;
	public final static int U_TURN= 4;
	public final static int TURN_HARD_LEFT= 5;
	public final static int TURN_LEFT= 6;
	public final static int HEAD_LEFT= 7;

	private String STR_UNKNOWN = "KNONWN TURN CODE";
	/**
	 * Exclusive upper bounds in degrees: an angle gets the index of the first bound above it. For
	 * example, 30 gives 1 and 200 gives 5. The ninth bound, 360, maps 350 up to 360 back to a
	 * continue entry.
	 */
	public final static double[] dTurnAngleTable = { 10.,45.,125.,160., 200.,235.,315.,350.,360.}; 

	/**
	 * Parallel to dTurnAngleTable, so it needs nine entries. Entry 8 repeats entry 0 so that
	 * angles near 360 read as continue.
	 */
	private String[] strTurnStringTable = {
		"Continue To ",
		"Turn Slightly Right To ",
		"Turn Right To ",
		"Turn Hard Right To ",
		"Make A U-Turn To ",
		"Turn Hard Left To ",
		"Turn Left To ",
		"Turn Slightly Left To ",
		"Continue To "
	};

	private String[] strTurnVerbOnlyStringTable = {
		"Continue ",
		"Turn Slightly Right ",
		"Turn Right ",
		"Turn Hard Right ",
		"Make A U-Turn ",
		"Turn Hard Left ",
		"Turn Left ",
		"Turn Slightly Left ",
		"Continue "
	};

	/**
	 * -1 (UNKNOWN) means no direction. It stays -1 when the String constructors find no match.
	 */
	int m_nTurnIdx = -1;


	/**
	 * Constructs <code>TurnToken</code> with a specific Turn Direction.
	 * @param nTurnIdx an value corresponding to some turn direction. acceptable values are as followed:
	 * <ul><li><code>TurnToken.CONTINUE</code></li>
	 *     <li><code>TurnToken.HEAD_RIGHT</code></li>
	 *     <li><code>TurnToken.TURN_RIGHT</code></li>
	 * 	   <li><code>TurnToken.TURN_HARD_RIGHT</code></li>
	 * 	   <li><code>TurnToken.U_TURN</code></li>
	 * 	   <li><code>TurnToken.TURN_HARD_LEFT</code></li>
	 * </ul>
	 * @param document
	 */
	public TurnToken(int nTurnIdx, DocumentImpl document){
		// Defaults to the full phrase. The String constructors default to the short verb instead.
		this(nTurnIdx, true, document);
	}





	/**
	 * Constructs <code>TurnToken</code> with a specific Turn Direction.
	 * @param nTurnIdx an value represent some turn direction. acceptable values are as followed:
	 * <ul><li><code>TurnToken.CONTINUE</code></li>
	 *     <li><code>TurnToken.HEAD_RIGHT</code></li>
	 *     <li><code>TurnToken.TURN_RIGHT</code></li>
	 * 	   <li><code>TurnToken.TURN_HARD_RIGHT</code></li>
	 * 	   <li><code>TurnToken.U_TURN</code></li>
	 * 	   <li><code>TurnToken.TURN_HARD_LEFT</code></li>
	 * </ul>
	 * @param fullVerb a flag to indicate whether to use verbose description or short one.
	 * @param document
	 */
	public TurnToken(int nTurnIdx,boolean fullVerb,DocumentImpl document){
		super(document, "TurnToken");
		// The value is not range-checked here. Anything other than -1 or 0 to 8 makes
		// setTurnAttribute throw ArrayIndexOutOfBoundsException.
		m_nTurnIdx = nTurnIdx;
		setTurnAttribute(fullVerb);
	} 



	/**
	 * @param dAngle an value represent some turn direction in degree.
	 * @param document
	 */
	public TurnToken(double dAngle, DocumentImpl document){
		this(dAngle, true, document);
	}

	/**
	 * @param dAngle an value represent some turn direction in degree.
	 * @param fullVerb a flag to indicate whether to use verbose description or short one.
	 * @param document
	 */
	public TurnToken(double dAngle, boolean fullVerb, DocumentImpl document){
		super(document, "TurnToken");
		// For any finite angle the 360 bound always matches, so UNKNOWN comes back only for NaN.
		m_nTurnIdx = calcTurnCode(dAngle);
		setTurnAttribute(fullVerb);
	} 

	/**
	 * @param fullVerb a flag to indicate whether to use verbose description or short one.
	 */
	private void setTurnAttribute(boolean fullVerb) {
		// -1 is the only out-of-table value handled. It writes the placeholder text instead of
		// indexing.
		if(m_nTurnIdx != -1) {
			if(fullVerb) {
				this.setAttribute("turn",strTurnStringTable[m_nTurnIdx]);
			} else { 
				this.setAttribute("turn",strTurnVerbOnlyStringTable[m_nTurnIdx]);
			}
		} else {	
			this.setAttribute("turn",STR_UNKNOWN);
		}	
	}



	/**
	 * Constructs <code>TurnToken</code> with a specific Turn Direction.
	 * @param text The string of a Turn Direction.
	 */
	public TurnToken(String text, DocumentImpl document){
		this(text, false,document);
	}

	/**
	 * Matching needs the whole table entry, including its trailing space, in any case. "turn left
	 * " matches but "Turn Left" does not. With no match, m_nTurnIdx stays -1 and no "turn"
	 * attribute is set. A null text throws NullPointerException.
	 */
	public TurnToken(String text, boolean fullVerb,DocumentImpl document){
		super(document, "TurnToken");
		String[] strStringTable = (fullVerb) 
			? strTurnStringTable
			: strTurnVerbOnlyStringTable;
		String str = text.toLowerCase();
		for(int i=0; i<strStringTable.length;i++) {
			if(str.equalsIgnoreCase(strStringTable[i])) {
				m_nTurnIdx = i;
				this.setAttribute("turn", strStringTable[m_nTurnIdx]);
				// The first match wins, so the continue phrase yields 0, never 8.
				break;
			}
		}
	}

	public boolean isBoundedVariable() {
		return false;
	}


	/**
	 * Outputs Turn Direction.
	 * @return Turn Direction
	 */
	public String toString(){
		// Returns the placeholder text when the index is -1. The same applies to
		// toStringVerbOnly.
		if(m_nTurnIdx == -1)
			return STR_UNKNOWN;
		return strTurnStringTable[m_nTurnIdx];
	}

	/**
	 * Outputs Turn Direction verb only.
	 * @return Turn Direction verb only.
	 */
	public String toStringVerbOnly(){
		if(m_nTurnIdx == -1)
			return STR_UNKNOWN;
		return strTurnVerbOnlyStringTable[m_nTurnIdx];
	}

	/**
	 * Return a turn index in the range from 0 to 7, or <code>UNKNOWN</code>.
	 * @return the turn index.
	 * @see TurnToken
	 */
	
	public int getTurnIdx(){
		// Callers therefore only see 0 to 7 or UNKNOWN, never the wrap-around entry 8.
		return (m_nTurnIdx==8) 
			? CONTINUE		// Turn Idx == 8 converts to Turn Idx == 0
			: m_nTurnIdx;
	 }

	/**
	 * Normalises the angle into [0, 360) before the table lookup. For example, -30 becomes 330,
	 * which is below 350, giving 7. 725 becomes 5, giving 0.
	 */
	private int calcTurnCode(double dAngle) { 
		int nTurnCode = UNKNOWN;
		while(dAngle <0.) 
			dAngle+=360.;
		while(dAngle >=360.) 
			dAngle-=360.;
		for(int i=0; i< dTurnAngleTable.length; i++) {
			if(dAngle<dTurnAngleTable[i]){
				nTurnCode = i;
				break;
			}
		}
		return nTurnCode;		
	}

	/**
	 * for test only.
	 */
	public static void main(String[] argv)
	{

		// Expects the angle in degrees as the first argument.
		double d = Double.parseDouble(argv[0]);
		TurnToken token;
		DocumentImpl doc = new DocumentImpl();
		token = new TurnToken(d,doc);
		System.out.println("TurnToken::main(): input = " + d 
				+ " output = " + token.toString());

	} 
}
