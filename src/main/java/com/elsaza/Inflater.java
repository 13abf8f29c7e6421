package com.elsaza;

import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;

import org.xmlpull.v1.XmlPullParser;

public class Inflater {
    public static View InflateFromXml(AssetManager assets, LayoutInflater inflater, String xmlPath)
            throws Exception {
        // xmlPath must name compiled binary XML in the assets; the view is inflated with no
        // parent.
        XmlPullParser parser = assets.openXmlResourceParser(xmlPath);
        return inflater.inflate(parser, null);
    }
}
