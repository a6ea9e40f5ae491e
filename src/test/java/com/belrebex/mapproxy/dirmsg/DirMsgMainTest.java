/*
 * Runs the main method of twelve DirMsg classes by reflection and checks the text they print, then
 * builds one highway-exit message directly. Output is captured by swapping System.out and setting
 * Debug.ON, and both are restored in a finally block so later tests see the old values.
 */
package com.belrebex.mapproxy.dirmsg;

import com.belrebex.mapproxy.Debug;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;

import org.junit.Test;

import static org.junit.Assert.*;

public class DirMsgMainTest
{
  @Test
  public void selfCheckMainsPrintTheirSampleMessage() throws Exception
  {
    String[] names = { "Arrive", "ExitTo", "FollowSignAndMerge", "HighwayExitWithSide", "LocalConnectionRamp",
        "LocalToLocal", "Merge", "Ramp", "RoundAbout", "Start", "StreetNameChange", "TurnStreet" };
    PrintStream out = System.out;
    boolean debug = Debug.ON;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    try
    {
      Debug.ON = true;   // they print through the debug log
      System.setOut(new PrintStream(buf, true));
      for (int i = 0; i < names.length; i++)
        Class.forName("com.belrebex.mapproxy.dirmsg.DirMsg" + names[i]).getMethod("main", new Class[] { String[].class })
            .invoke(null, new Object[] { new String[0] });
    }
    finally
    {
      System.setOut(out);
      Debug.ON = debug;
    }
    // The output is trimmed and split on newlines; the first, second and last lines come from
    // Arrive, ExitTo and TurnStreet in that order.
    String[] lines = buf.toString().trim().split("\n");
    assertEquals(13, lines.length);   // DirMsgStart prints two
    assertEquals("Your Destination (100 Example Ave) is in 0.3 Miles On Your Left", lines[0].trim());
    assertEquals("Go 250.0 Miles, Exit To montague", lines[1].trim());
    assertEquals("Go 0.3 Miles, Turn Right To el camino real", lines[12].trim());
  }

  @Test
  public void aHighwayExitToAnUnnamedStreetSeparatesTheMerge()
  {
    DocumentImpl doc = new DocumentImpl();
    // A distance token of 0.3 prints as 0.2 Miles, and the empty street name yields the separate
    // clause "Merge to a local street" after the exit label.
    assertEquals("Go 0.2 Miles, Take the EXIT 5 exit; Merge to a local street", new DirMsgHighwayExitAndMerge(
        new DistanceVariableToken(0.3, false, doc), "EXIT 5", 0.0, "", new Vector(), doc).toString());
  }
}
