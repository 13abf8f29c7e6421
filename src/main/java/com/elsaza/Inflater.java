/*
 * Inflates an Android view from a compiled XML layout in the assets, and closes the parser whether
 * or not inflation succeeds.
 */
package com.elsaza;

import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.View;

public class Inflater {
    public static View InflateFromXml(AssetManager assets, LayoutInflater inflater, String xmlPath)
            throws Exception {
        XmlResourceParser parser = assets.openXmlResourceParser(xmlPath);
        try {
            // A null root returns the layout's own top view, unattached to any parent.
            return inflater.inflate(parser, null);
        } finally {
            parser.close();
        }
    }
}
