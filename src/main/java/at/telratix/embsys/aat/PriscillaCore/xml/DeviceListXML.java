package at.telratix.embsys.aat.PriscillaCore.xml;

import at.telratix.embsys.aat.PriscillaCore.enums.ErrorCodeLRN;
import at.telratix.embsys.aat.PriscillaCore.enums.TeachInOptions;
import at.telratix.embsys.aat.PriscillaCore.telegram.Device;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The device list file: one element a device, its ID and its func and type as upper-case hex, as in
 * &lt;device id="0180A1B2" func="02" type="05"/&gt; under a &lt;devices&gt; root.
 */
public class DeviceListXML {

	private static final Logger log = Logger.getLogger(DeviceListXML.class);

	private File devicesFile;
	/**
	 * The one-argument constructor leaves options null, so a known device is refused unless
	 * options is OVERWRITE.
	 */
	private TeachInOptions options;

	public DeviceListXML(File devicesFile) {
		this.devicesFile = devicesFile;
	}

	public DeviceListXML(File devicesFile, TeachInOptions options) {
		this(devicesFile);
		this.options = options;
	}

	/**
	 * Reads the file anew; empty while the file does not exist or cannot be read.
	 */
	public List<Device> getList() {
		List<Device> list = new ArrayList<Device>();
		if (!devicesFile.exists()) {
			return list;
		}
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(devicesFile);
			NodeList nodes = document.getElementsByTagName("device");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element element = (Element) nodes.item(i);
				// Parsed as long and cast down, so an ID with its top bit set, such as "FF8A3B80",
				// does not overflow Integer.parseInt. Longer IDs keep their low 32 bits.
				int id = (int) Long.parseLong(element.getAttribute("id"), 16);
				Device device = new Device();
				device.func = Integer.parseInt(element.getAttribute("func"), 16);
				device.type = Integer.parseInt(element.getAttribute("type"), 16);
				device.id3 = (id >> 24) & 0xFF;
				device.id2 = (id >> 16) & 0xFF;
				device.id1 = (id >> 8) & 0xFF;
				device.id0 = id & 0xFF;
				list.add(device);
			}
		} catch (Exception e) {
			log.error("device list not readable: " + devicesFile + ": " + e.getMessage());
		}
		return list;
	}

	/**
	 * Teaches the device of a 4BS teach-in telegram into the list and writes the file.
	 */
	public ErrorCodeLRN createNewXMLEntry(List<Device> list, Telegram telegram) {
		// Compares the text "07", not a number.
		if (!telegram.getxORG().equals("07")) {
			return ErrorCodeLRN.NO_ORG_07_TELEGRAM;
		}
		// DB0 bit 7, the LRN type bit: clear when the telegram carries no func and type.
		if ((telegram.getData0() & 0x80) == 0) {
			return ErrorCodeLRN.UNABLE_TO_LEARN;
		}

		Device device = new Device();
		device.func = telegram.getFunc();
		device.type = telegram.getType();
		device.id3 = telegram.getSensorID3();
		device.id2 = telegram.getSensorID2();
		device.id1 = telegram.getSensorID1();
		device.id0 = telegram.getSensorID0();

		// A device is matched on its four ID bytes alone. Func and type play no part.
		int known = -1;
		for (int i = 0; i < list.size(); i++) {
			Device listed = list.get(i);
			if (listed.id0 == device.id0 && listed.id1 == device.id1 && listed.id2 == device.id2 && listed.id3 == device.id3) {
				known = i;
				break;
			}
		}
		if (known < 0) {
			// The caller's list is changed before the file is written. It stays changed even when
			// recreateXML fails.
			list.add(device);
		} else if (options == TeachInOptions.OVERWRITE) {
			list.set(known, device);
		} else {
			return ErrorCodeLRN.KNOWN_DEVICE;
		}
		return recreateXML(list);
	}

	/**
	 * Writes the whole list to the file, replacing what it held.
	 */
	public ErrorCodeLRN recreateXML(List<Device> list) {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = document.createElement("devices");
			document.appendChild(root);
			for (Device device : list) {
				Element element = document.createElement("device");
				// Two hex digits each, ID high byte first: id3..id0 of 01 80 A1 B2 give
				// "0180A1B2", the form getList reads back.
				element.setAttribute("id", String.format("%02X%02X%02X%02X", device.id3, device.id2, device.id1, device.id0));
				element.setAttribute("func", String.format("%02X", device.func));
				element.setAttribute("type", String.format("%02X", device.type));
				root.appendChild(element);
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Replaces the whole file. Any exception, from builder setup to writing, returns
			// XML_TransformerException.
			transformer.transform(new DOMSource(document), new StreamResult(devicesFile));
			return ErrorCodeLRN.SUCCESS;
		} catch (Exception e) {
			log.error("device list not written: " + devicesFile + ": " + e.getMessage());
			return ErrorCodeLRN.XML_TransformerException;
		}
	}
}
