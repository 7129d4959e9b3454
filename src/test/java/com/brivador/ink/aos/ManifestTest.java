/*
 * Reads the app manifest as plain XML and checks that its package, its declared signature-level
 * permission and its full set of uses-permission names match the constants the code uses.
 */
package com.brivador.ink.aos;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ManifestTest
{
	@Test
	public void manifestDeclaresAndUsesThePermissionsThatTheCodeNames() throws Exception
	{
		// The path is relative, so the test must run from the module root.
		Document manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("src/main/AndroidManifest.xml"));
		assertEquals("com.brivador.ink.aos", manifest.getDocumentElement().getAttribute("package"));
		Element permission = (Element) manifest.getElementsByTagName("permission").item(0);
		// Unqualified Manifest is this package's own class, since android.Manifest is not
		// imported.
		assertEquals(Manifest.permission.C2D_MESSAGE, permission.getAttribute("android:name"));
		assertEquals("signature", permission.getAttribute("android:protectionLevel"));
		NodeList uses = manifest.getElementsByTagName("uses-permission");
		Set<String> used = new HashSet<String>();
		for (int i = 0; i < uses.getLength(); ++i) {
			used.add(((Element) uses.item(i)).getAttribute("android:name"));
		}
		// Set equality, so an extra or missing entry fails, while a repeated one passes.
		assertEquals(new HashSet<String>(Arrays.asList(Manifest.permission.C2D_MESSAGE,
				android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)), used);
	}
}
