/*
 * Checks map images built through ProxyImage and MapProxy, and the tiles, images and traffic
 * images from MapserverProxy, by reading the returned bytes back with ImageIO and comparing format
 * and pixel size. It also covers the request a ProxyImage builds, default scaling and panning, a
 * refused connection, the route shape string for images, and the statuses for images that come
 * back without data. tileX and tileY turn a point into the tile indexes that the tile queries
 * take.
 */
package com.belrebex.mapproxy;

import com.belrebex.mapproxy.datatypes.mapserverstatus.ImageStatus;
import com.belrebex.mapproxy.route.RouteWithShapePoints;
import com.belrebex.proxycommon.LatLonPoint;
import com.belrebex.proxycommon.ProxyAddress;

import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class MapImageTest
{
  // map.txt: Market & 4th, 5th & Market, 5th & Harrison, SOMA COFFEE HOUSE, HOTEL FIFTY FIVE
  static final LatLonPoint MARKET_4TH = new LatLonPoint(37.78605, -122.40565);
  static final LatLonPoint FIFTH_MARKET = new LatLonPoint(37.78440, -122.40790);
  static final LatLonPoint FIFTH_HARRISON = new LatLonPoint(37.77992, -122.40230);
  /**
   * SW and NE box the area that the box-form image queries ask for, about 1.3 km north to south.
   */
  static final LatLonPoint SW = new LatLonPoint(37.778, -122.410), NE = new LatLonPoint(37.790, -122.398);

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void startStandIn()
  {
    StandIn.start();
  }

  /** Reads the bytes back with ImageIO and checks their format and size. */
  static void assertImage(byte[] bytes, String format, int width, int height) throws Exception
  {
    assertNotNull(bytes);
    ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes));
    // The first reader that recognises the bytes decides the format. If none does, next() throws
    // and the test errors instead of failing.
    ImageReader reader = ImageIO.getImageReaders(in).next();
    // Reader names vary in case, so they are lowered before comparing; a JPG request is expected
    // to read back as jpeg.
    assertEquals(format, reader.getFormatName().toLowerCase());
    reader.setInput(in);
    assertEquals(width, reader.getWidth(0));
    assertEquals(height, reader.getHeight(0));
  }

  // the stand-in's tiles: 2^zoom cells of 360 / 2^zoom degrees, x east from -180, y north from -90
  static int tileX(LatLonPoint p, int zoom) { return (int)((p.getLon() + 180) / 360 * (1 << zoom)); }
  /**
   * For MARKET_4TH at zoom 14, x is 57.59435 / 360 × 16384, about 2621.2, giving 2621, and y is
   * 127.78605 / 360 × 16384, about 5815.7, giving 5815. The cast truncates.
   */
  static int tileY(LatLonPoint p, int zoom) { return (int)((p.getLat() + 90) / 360 * (1 << zoom)); }

  @Test
  public void mapImageAroundTwoAddressesComesBackAsGifAndIsWrittenToTheFile() throws Exception
  {
    ProxyImage image = new ProxyImage();
    assertTrue(image.addMapElement(new ProxyAddress(37.78765, -122.40074), 1));
    assertTrue(image.addMapElement(new ProxyAddress(37.78493, -122.40812), 2));
    image.setMapCenter(MARKET_4TH);
    image.setScaleLevel(2);
    image.setSize(320, 240);
    String request = image.getImageRequest();
    // The URL is the image endpoint with getImageFileName() as its key.
    assertEquals("http://localhost:18080/image?key=" + image.getImageFileName(), image.getURL().toString());

    File file = new File(tmp.getRoot(), "map.gif");
    // The bytes the stream returns must also have been written to the given file, byte for byte.
    byte[] bytes = new MapProxy().getMapImageStream(request, file.getPath()).toByteArray();
    assertImage(bytes, "gif", 320, 240);
    assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
  }

  @Test
  public void defaultScaleImagesKeepTheirMarkersInViewAndPanAtTheWidestLevel()
  {
    ProxyImage image = new ProxyImage();
    image.addMapElement(new ProxyAddress(37.78765, -122.40074), 1);
    image.addMapElement(new ProxyAddress(37.80, -122.44), 2);
    // The request is asked for twice, and the second text must still carry %ZM=R4. The south-west
    // and north-east corners must take in both markers.
    image.getImageRequest();
    assertTrue(image.getImageRequest().indexOf("%ZM=R4") >= 0);
    assertTrue(image.getSouthWest().getLon() <= -122.44);
    assertTrue(image.getNorthEast().getLon() >= -122.40074);

    image = new ProxyImage();
    image.addMapElement(new ProxyAddress(37, -122), 1);
    image.addMapElement(new ProxyAddress(34, -118), 2);
    // With no level set, markers about 3 degrees of latitude apart give scale level 10.
    assertEquals(10, image.getScaleLevel());
    double lat = image.getMapCenter().getLat();
    // Setting the centre to NORTH moves it north of the centre chosen for the markers.
    image.setMapCenter(ProxyImage.NORTH);
    assertTrue(image.getMapCenter().getLat() > lat);
  }

  @Test
  public void mapImageFromAServerThatRefusesEveryConnectionIsAConnectError() throws Exception
  {
    // Binding port 0 gets a free port, and closing the socket at once leaves that port with
    // nothing listening. The connect is then refused and surfaces as ConnectException within the
    // 500 ms timeout.
    ServerSocket closed = new ServerSocket(0);
    closed.close();
    try {
      new ProxySocket().ddsImageServerRequest("IGIF|%LL=37.78,-122.4||", null, "127.0.0.1", closed.getLocalPort(), 500);
      fail();
    } catch (ConnectException e) {
    }
  }

  @Test
  public void routeShapeForAnImageReadsOnlyTheCountedPairs()
  {
    RouteWithShapePoints route = new RouteWithShapePoints();
    // The shape string declares 2 pairs and then EOV markers. The output keeps those pairs, adds
    // 0,0 and carries nothing from the markers.
    route.consolidateShapePointString("ROUT|%S=OK%N=1|%VR=2,3778539,-12240703,0,-102,EOV,EOV||");
    assertEquals("|%VR=3,3778539,-12240703,0,-102,0,0,", route.getShapePointString(10, new Rectangle(), 1.0, 5));
  }

  @Test
  public void mapImageTheServerAnswersWithoutAnImageIsNull() throws Exception
  {
    ProxyImage image = new ProxyImage();
    image.addMapElement(new ProxyAddress(37.78765, -122.40074), 1);
    image.setScaleLevel(2);
    // With a 0 by 0 size, getMapImageStream returns null. Null is passed as the file path.
    image.setSize(0, 0);
    assertNull(new MapProxy().getMapImageStream(image.getImageRequest(), null));
  }

  @Test
  public void mapTileOverSanFranciscoIsA256PixelPng() throws Exception
  {
    // The tile holding Market and 4th at zoom 14 comes back with status 0 as a 256 by 256 PNG; the
    // last three arguments are 0 and empty strings.
    ImageStatus status = new MapserverProxy().queryMapTile(tileX(MARKET_4TH, 14), tileY(MARKET_4TH, 14), 14, 0, "", "");
    assertEquals(0, status.status);
    assertImage(status.imageData, "png", 256, 256);
  }

  @Test
  public void mapImagesOfABoxOrAroundACentreWithRouteLinesComeInTheAskedTypeAndSize() throws Exception
  {
    Vector line = new Vector();
    line.add(FIFTH_MARKET);
    line.add(FIFTH_HARRISON);
    Vector route = new Vector();
    route.add(line);
    MapserverProxy proxy = new MapserverProxy();

    ImageSettings centre = new ImageSettings();
    // In the centre form, the position type, centre point, zoom level and size are set by field.
    // routePoints1 carries one line from 5th and Market to 5th and Harrison.
    centre.positionType = ImageSettings.POSITION_TYPE_CENTER;
    centre.centerPoint = MARKET_4TH;
    centre.zoomLevel = 12;
    centre.width = 300;
    centre.height = 200;
    centre.routePoints1 = route;
    ImageStatus status = proxy.queryMapImage(centre);
    assertEquals(0, status.status);
    assertImage(status.imageData, "png", 300, 200);

    // The box forms take the corners, width and height, optional route lines and a format name.
    // The image comes back in the asked size and type.
    assertImage(proxy.queryMapImage(SW, NE, 240, 180, false, true, "JPG").imageData, "jpeg", 240, 180);
    assertImage(proxy.queryMapImage(SW, NE, 200, 160, route, 0f, false, true, "GIF").imageData, "gif", 200, 160);
    assertImage(proxy.queryMapImage(SW, NE, 160, 120, route, route, 0f, true, false, "JPG").imageData, "jpeg", 160, 120);
  }

  @Test
  public void mapImageOfAnAreaNoServerSetCoversIs192() throws Exception
  {
    // A box around 51.5 N, 0.1 W gets status 192 and no image data.
    ImageStatus status = new MapserverProxy().queryMapImage(new LatLonPoint(51.50, -0.13),
        new LatLonPoint(51.52, -0.10), 200, 200, false, true, "PNG");
    assertEquals(192, status.status);
    assertNull(status.imageData);
  }

  @Test
  public void mapImageTheServerAnswersWithoutAnImageIsStatus2() throws Exception
  {
    // A 0 by 0 box image gets status 2 and no image data.
    ImageStatus status = new MapserverProxy().queryMapImage(SW, NE, 0, 0, false, true, "PNG");
    assertEquals(2, status.status);
    assertNull(status.imageData);
  }

  @Test
  public void trafficMapImagesInTheirFourFormsComeAsPngOfTheAskedSize() throws Exception
  {
    MapserverProxy proxy = new MapserverProxy();
    // The four traffic forms are a tile by x, y and zoom, a box, a centre with zoom, and a box
    // with a centre point. Each is expected back as PNG in its size.
    assertImage(proxy.queryTrafficMapImage(tileX(MARKET_4TH, 14), tileY(MARKET_4TH, 14), 14, 0, 1, "", "", "").imageData,
        "png", 256, 256);
    assertImage(proxy.queryTrafficMapImage(SW, NE, 14, 240, 180, 1, "", "", "").imageData, "png", 240, 180);
    assertImage(proxy.queryTrafficMapImage(MARKET_4TH, 13, 200, 150, 1, 1, "", "", "").imageData, "png", 200, 150);
    assertImage(proxy.queryTrafficMapImage(14, 1, 1, SW, NE, MARKET_4TH, 5, 7, 300, 200, "", "", "").imageData,
        "png", 300, 200);
  }
}
