/*
 * Checks reading and writing a DataObject as XML with DataObjectUtil. SAMPLE uses every element
 * tag, entity escapes, time zones and the nodata and error states. It is read and checked value by
 * value, written compact and pretty, read back and compared, and written again to the same text.
 * Malformed input must raise IllegalArgumentException with a message.
 */
package de.dravozo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.dravozo.DataObject;
import de.dravozo.DataObjectList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class DataObjectUtilTest {

	/**
	 * The compact writing must reproduce this text exactly, so its attribute order and escaping
	 * follow the writer's output; it holds 11 elements.
	 */
	static final String SAMPLE = "<Dat url=\"Top\" timeStamp=\"2023-11-14T23:13:20.123+01:00\">"
			+ "<Abs name=\"abs\" val=\"-2.25\"/><Act name=\"act\" val=\"true\"/>"
			+ "<Alt name=\"alt\" type=\"ChoiceT\"><Txt name=\"y\" val=\"txt\"/></Alt>"
			+ "<Bin name=\"bin\" val=\"AAEC/w==\"/><Enm name=\"enm\" val=\"ON\"/>"
			+ "<List name=\"lst\"><Elem><Abs name=\"x\" val=\"1.5\"/></Elem><Elem/></List>"
			+ "<Obj name=\"obj\"><Abs name=\"x\" val=\"1.5\"/></Obj>"
			+ "<Txt name=\"txt\" val=\"a&lt;b&amp;&quot;c&quot;&#10;line2&#9;tab\" msg=\"m&amp;sg\"/>"
			+ "<Tim name=\"tim\" val=\"2023-11-14T17:13:20.999-05:00\"/>"
			+ "<Abs name=\"nod\" state=\"nodata\"/><Txt name=\"err\" state=\"error\" msg=\"broken &lt;x&gt;\"/>"
			+ "</Dat>";

	static DataObject read(String xml) throws Exception {
		// The text is encoded as UTF-8 before parsing.
		return DataObjectUtil.createDataObjectFromXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	static String write(DataObject obj, boolean pretty) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataObjectUtil.writeDataObjectToXML(out, obj, pretty);
		return out.toString("UTF-8");
	}

	@Test
	public void readsWritesAndReadsBackEqual() throws Exception {
		DataObject obj = read(SAMPLE);
		assertEquals("Top", obj.getUrl());
		assertEquals(11, obj.size());
		assertEquals(Double.valueOf(-2.25), obj.getElement("abs").getValue());
		assertEquals(Boolean.TRUE, obj.getElement("act").getValue());
		assertEquals("ChoiceT", ((DataObject) obj.getElement("alt").getValue()).getUrl());
		assertEquals(4, ((byte[]) obj.getElement("bin").getValue()).length);
		assertEquals("ON", obj.getElement("enm").getValue());
		assertEquals(2, ((DataObjectList) obj.getElement("lst").getValue()).size());
		// The entities &lt; &amp; &quot; &#10; and &#9; become <, &, a double quote, a newline and
		// a tab.
		assertEquals("a<b&\"c\"\nline2\ttab", obj.getElement("txt").getValue());
		DateTZ tim = (DateTZ) obj.getElement("tim").getValue();
		assertEquals(-5 * 3600000, tim.getOffset());
		// 17:13:20.999 at -05:00 is 22:13:20.999 UTC, which is 1700000000999 ms; the offset is
		// kept as -18000000 ms, and the +01:00 of the timestamp as 3600000.
		assertEquals(1700000000999L, tim.getTime());
		assertEquals(3600000, obj.getTimeStampTZ().getOffset());

		for (boolean pretty : new boolean[] { false, true }) {
			String text = write(obj, pretty);
			DataObject again = read(text);
			// byte arrays compare by identity in DataElement.equals, so Bin is compared by content
			for (int i = 0; i < obj.size(); i++) {
				if (!"bin".equals(obj.getElement(i).getName()))
					assertEquals(obj.getElement(i), again.getElement(i));
			}
			assertArrayEquals((byte[]) obj.getElement("bin").getValue(), (byte[]) again.getElement("bin").getValue());
			assertEquals(obj.getTimeStampTZ(), again.getTimeStampTZ());
			// Writing what was read back gives the same text again, so a round trip is stable in
			// both modes.
			assertEquals(text, write(again, pretty));
		}
		// The compact form of the parsed object is exactly the input text.
		assertEquals(SAMPLE, write(obj, false));
	}

	@Test
	public void malformedTextIsReported() throws Exception {
		// An unclosed Abs, an Abs without val, a time that cannot be parsed, and a root other than
		// Dat.
		for (String bad : new String[] { "<Dat url=\"Top\"><Abs name=\"a\" val=\"1\"></Dat>",
				"<Dat url=\"Top\"><Abs name=\"a\"/></Dat>", "<Dat url=\"Top\"><Tim name=\"t\" val=\"yesterday\"/></Dat>",
				"<Other/>" }) {
			try {
				read(bad);
				fail("accepted: " + bad);
			} catch (IllegalArgumentException e) {
				assertTrue(e.getMessage(), e.getMessage().length() > 0);
			}
		}
	}
}
