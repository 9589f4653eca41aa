/*
 * Validates the shape of a raw IP frame: the constructor throws unless the frame is exactly 28
 * characters long and starts with A55A. The object holds no result, so callers construct it only
 * for these checks.
 */
package at.telratix.embsys.aat.PriscillaCore.parsing;

import at.telratix.embsys.aat.PriscillaCore.data.EnoceanRawData;
import at.telratix.embsys.aat.PriscillaCore.exception.EnOceanExceptionDeviceUnknown;
import at.telratix.embsys.aat.PriscillaCore.exception.EnOceanExceptionFormat;
import at.telratix.embsys.aat.PriscillaCore.exception.EnOceanExceptionLenght;

public class EnoceanIPData
{
  EnoceanRawData dataFrame;

  private static final int FRAME_SIZE = 28;
  
  private static final String HEADERSTRING = "A55A";

  public EnoceanIPData(char[] frame) throws EnOceanExceptionDeviceUnknown, EnOceanExceptionFormat,
      EnOceanExceptionLenght
  {

    // Length is checked first, so a frame shorter than four characters never reaches the header
    // copy.
    if (frame.length != FRAME_SIZE)
      throw new EnOceanExceptionLenght("EnOcean IP-Lenght does not fit");

    if (!String.copyValueOf(frame, 0, 4).equals(HEADERSTRING))
      throw new EnOceanExceptionFormat("EnOcean IP-Header does not match");
  }

}
