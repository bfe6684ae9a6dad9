// Stand-in for the android-plist-parser library's PListXMLParser (not served by Maven Central): parses plist XML with SAX into the handler.
package com.longevitysoft.android.xml.plist;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PListXMLParser {

    private SAXParser parser;
    private PListXMLHandler handler;

    public void initParser() {
        try {
            parser = SAXParserFactory.newInstance().newSAXParser();
        } catch (Exception e) {
            throw new IllegalStateException("no SAX parser", e);
        }
    }

    public void setHandler(PListXMLHandler handler) {
        this.handler = handler;
    }

    public void parse(String xml) throws IOException, SAXException {
        parse(new InputSource(new StringReader(xml)));
    }

    public void parse(InputStream xml) throws IOException, SAXException {
        parse(new InputSource(xml));
    }

    private void parse(InputSource source) throws IOException, SAXException {
        if (handler == null) {
            throw new IllegalStateException("setHandler must be called before parse");
        }
        if (parser == null) {
            initParser();
        }
        parser.parse(source, handler);
    }
}
