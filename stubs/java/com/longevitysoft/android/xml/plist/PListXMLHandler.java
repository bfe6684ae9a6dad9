// Stand-in for the android-plist-parser library's PListXMLHandler (not served by Maven Central): builds the PList tree from SAX events.
package com.longevitysoft.android.xml.plist;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;
import com.longevitysoft.android.xml.plist.domain.Real;

public class PListXMLHandler extends DefaultHandler {

    private PList plist;
    private final Deque<PListObject> open = new ArrayDeque<>();
    private final StringBuilder text = new StringBuilder();
    private final List<String> outerKeys = new ArrayList<>();
    private String key;

    public PList getPlist() {
        return plist;
    }

    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        // the plist DTD is never fetched
        return new InputSource(new StringReader(""));
    }

    @Override
    public void startDocument() {
        plist = null;
        open.clear();
        outerKeys.clear();
        key = null;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String name = qName.length() > 0 ? qName : localName;
        text.setLength(0);
        if (name.equals("plist")) {
            plist = new PList();
        } else if (name.equals("dict") || name.equals("array")) {
            // the key this container is stored under waits until the container ends
            outerKeys.add(key);
            key = null;
            open.push(name.equals("dict") ? new Dict() : new Array());
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String name = qName.length() > 0 ? qName : localName;
        String value = text.toString();
        text.setLength(0);
        try {
            switch (name) {
                case "key":
                    key = value;
                    break;
                case "dict":
                case "array":
                    key = outerKeys.remove(outerKeys.size() - 1);
                    add(open.pop());
                    break;
                case "string":
                    com.longevitysoft.android.xml.plist.domain.String s =
                            new com.longevitysoft.android.xml.plist.domain.String();
                    s.setValue(value);
                    add(s);
                    break;
                case "integer":
                    com.longevitysoft.android.xml.plist.domain.Integer i =
                            new com.longevitysoft.android.xml.plist.domain.Integer();
                    i.setValue(Integer.valueOf(value.trim()));
                    add(i);
                    break;
                case "real":
                    Real r = new Real();
                    r.setValue(Float.valueOf(value.trim()));
                    add(r);
                    break;
                case "true":
                case "false":
                case "date":
                case "data":
                    // Booleans, dates and data become bare PListObjects of that type with no
                    // value; the library builds its True, False, Date and Data objects, which hold
                    // the value.
                    add(new PListObject(PListObjectType.valueOf(name.toUpperCase())));
                    break;
                default:
                    break;
            }
        } catch (NumberFormatException e) {
            throw new SAXException("bad " + name + " value: " + value);
        }
    }

    private void add(PListObject value) throws SAXException {
        PListObject parent = open.peek();
        if (parent == null) {
            if (plist == null) {
                throw new SAXException("value outside <plist>");
            }
            plist.setRootElement(value);
        } else if (parent instanceof Dict) {
            if (key == null) {
                throw new SAXException("dict value without <key>");
            }
            ((Dict) parent).putConfig(key, value);
            key = null;
        } else {
            ((Array) parent).add(value);
        }
    }
}
