package com.galberio.util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads one by one, as XMLDecoder.readObject does, the values that XMLEncoder wrote to a settings
 * file: strings, ints, booleans, null, and arrays and vectors of them. It creates no object of a
 * class that the file names and calls no method that it names, so a settings file in a shared
 * folder cannot run code: anything else in the file is refused.
 */
public class XMLValueDecoder {

	private InputStream in;
	private Node next;

	public XMLValueDecoder(InputStream in) {
		this.in = in;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			next = element(factory.newDocumentBuilder().parse(in).getDocumentElement().getFirstChild());
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The next value; past the last one it throws, as XMLDecoder does. */
	public Object readObject() {
		if (next == null) {
			throw new ArrayIndexOutOfBoundsException("no more values");
		}
		Element value = (Element) next;
		next = element(next.getNextSibling());
		return value(value);
	}

	public void close() {
		try {
			in.close();
		} catch (IOException e) {
		}
	}

	private static Node element(Node node) {
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
			node = node.getNextSibling();
		}
		return node;
	}

	private static Object value(Element e) {
		String type = e.getAttribute("class");
		switch (e.getTagName()) {
		case "null":
			return null;
		case "int":
			return Integer.valueOf(e.getTextContent().trim());
		case "boolean":
			return Boolean.valueOf(e.getTextContent().trim());
		case "string":
			StringBuilder text = new StringBuilder();
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE && ((Element) n).getTagName().equals("char")) {
					text.append((char) Integer.decode(((Element) n).getAttribute("code")).intValue());
				} else if (n.getNodeType() == Node.TEXT_NODE) {
					text.append(n.getNodeValue());
				}
			}
			return text.toString();
		case "array":
			Class<?> component = type.equals("int") ? int.class : type.equals("boolean") ? boolean.class
					: type.equals("java.lang.String") ? String.class : type.equals("java.util.Vector") ? Vector.class : null;
			if (component == null) {
				break;
			}
			Object array = Array.newInstance(component, Integer.parseInt(e.getAttribute("length")));
			for (Node n = element(e.getFirstChild()); n != null; n = element(n.getNextSibling())) {
				Array.set(array, Integer.parseInt(call((Element) n, "index", null)), value((Element) element(n.getFirstChild())));
			}
			return array;
		case "object":
			if (!type.equals("java.util.Vector")) {
				break;
			}
			Vector<Object> vector = new Vector<Object>();
			for (Node n = element(e.getFirstChild()); n != null; n = element(n.getNextSibling())) {
				call((Element) n, "method", "add");
				vector.add(value((Element) element(n.getFirstChild())));
			}
			return vector;
		}
		throw new IllegalArgumentException("not a value: <" + e.getTagName() + " " + type + ">");
	}

	/** The attribute of a void element (with the given value, if any): the one form in which arrays and vectors list their items. */
	private static String call(Element e, String attribute, String value) {
		if (!e.getTagName().equals("void") || !e.hasAttribute(attribute) || value != null && !value.equals(e.getAttribute(attribute))) {
			throw new IllegalArgumentException("not an item: <" + e.getTagName() + ">");
		}
		return e.getAttribute(attribute);
	}
}
