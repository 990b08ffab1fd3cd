/*
 * Turns a reply string into a tree of Node objects, then copies named fields from it into the
 * reply beans. Each public method runs parse once, then a chain of fill steps in which each step
 * first calls the one for its superclass: fill sets the result fields, fillDev the version fields,
 * fillApp the package name and fillList the app entries. Numbers go through toLong, which reads a
 * missing or blank field as 0. Attributes, the root element's name and anything after the root's
 * end tag are never read.
 */
package com.bradalor.cloud.sdk.parser;

import android.util.Xml;

import com.bradalor.cloud.sdk.bean.global.ReplyInfo;
import com.bradalor.cloud.sdk.bean.upgrade.AppDiffUpgradeReply;
import com.bradalor.cloud.sdk.bean.upgrade.AppUpgradeReply;
import com.bradalor.cloud.sdk.bean.upgrade.CheckAppUpgradeListReply;
import com.bradalor.cloud.sdk.bean.upgrade.CheckSilentSppUpgradeReply;
import com.bradalor.cloud.sdk.bean.upgrade.DevUpgradeReply;
import com.bradalor.cloud.sdk.bean.upgrade.PhoneDevUpgradeReply;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the upgrade replies: {@code <response>} with one element per field; the list replies hold
 * {@code <appList><app>...</app></appList>}. A reply that is missing, not XML, or has a number
 * field that is not a number throws IOException.
 */
public class ReplyParser {

    /** One element: its leaf children's texts by name, its other children by name. */
    private static class Node {
        /**
         * Leaf children only. A repeated leaf name keeps the last text read, and an empty element
         * such as <appList/> lands here with text "" rather than in children.
         */
        final Map<String, String> fields = new HashMap<>();
        /**
         * Children that have element children of their own, kept in document order per name, so
         * two appList elements both reach fillList.
         */
        final Map<String, List<Node>> children = new HashMap<>();
        /**
         * Every text piece directly inside this element, joined. It is used only when the element
         * turns out to be a leaf, and may hold surrounding whitespace, which toLong trims.
         */
        final StringBuilder text = new StringBuilder();
    }

    public static ReplyInfo parseReplyInfo(String xml) throws IOException {
        return fill(new ReplyInfo(), parse(xml));
    }

    public static DevUpgradeReply parseDevUpgradeReply(String xml) throws IOException {
        return fillDev(new DevUpgradeReply(), parse(xml));
    }

    public static PhoneDevUpgradeReply parsePhoneDevUpgradeReply(String xml) throws IOException {
        return fillDev(new PhoneDevUpgradeReply(), parse(xml));
    }

    public static AppUpgradeReply parseAppUpgradeReply(String xml) throws IOException {
        return fillApp(new AppUpgradeReply(), parse(xml));
    }

    public static AppDiffUpgradeReply parseAppDiffUpgradeReply(String xml) throws IOException {
        Node root = parse(xml);
        // The patch fields are read from the same root as the version fields: a missing patchSize
        // becomes 0, a missing patchUrl or patchMd5 null.
        AppDiffUpgradeReply reply = fillApp(new AppDiffUpgradeReply(), root);
        reply.setPatchUrl(root.fields.get("patchUrl"));
        reply.setPatchSize(toLong(root.fields.get("patchSize")));
        reply.setPatchMd5(root.fields.get("patchMd5"));
        return reply;
    }

    public static CheckSilentSppUpgradeReply parseCheckSilentSppUpgradeReply(String xml) throws IOException {
        return fillList(new CheckSilentSppUpgradeReply(), parse(xml));
    }

    public static CheckAppUpgradeListReply parseCheckAppUpgradeListReply(String xml) throws IOException {
        return fillList(new CheckAppUpgradeListReply(), parse(xml));
    }

    private static <T extends ReplyInfo> T fill(T reply, Node node) throws IOException {
        // A reply with no resultCode element reads as 0, the value ReplyInfo treats as success.
        reply.setResultCode(toInt(node.fields.get("resultCode")));
        String errorCode = node.fields.get("errorCode");
        // errorCode is used when present, with error_code as the fallback; errorDesc falls back to
        // error_name the same way. An empty errorCode element counts as present, so "" is kept
        // over error_code.
        reply.setErrorCode(errorCode != null ? errorCode : node.fields.get("error_code"));
        String errorDesc = node.fields.get("errorDesc");
        reply.setErrorDesc(errorDesc != null ? errorDesc : node.fields.get("error_name"));
        return reply;
    }

    private static <T extends DevUpgradeReply> T fillDev(T reply, Node node) throws IOException {
        // Runs fill first, so every version reply also carries the result fields.
        fill(reply, node);
        reply.setUpgradeFlag(toInt(node.fields.get("upgradeFlag")));
        reply.setVersionCode(toInt(node.fields.get("versionCode")));
        reply.setVersionName(node.fields.get("versionName"));
        reply.setDownloadUrl(node.fields.get("downloadUrl"));
        reply.setFileSize(toLong(node.fields.get("fileSize")));
        reply.setMd5(node.fields.get("md5"));
        reply.setDescription(node.fields.get("description"));
        return reply;
    }

    private static <T extends AppUpgradeReply> T fillApp(T reply, Node node) throws IOException {
        fillDev(reply, node);
        reply.setPackageName(node.fields.get("packageName"));
        return reply;
    }

    private static <T extends CheckAppUpgradeListReply> T fillList(T reply, Node root) throws IOException {
        // The root's result fields only. Each app entry below gets its own resultCode and error
        // fields from its app element.
        fill(reply, root);
        List<AppUpgradeReply> apps = new ArrayList<>();
        // Null when the reply has no appList, or only empty ones (readNode files those as leaf
        // fields). apps then stays an empty list rather than null.
        List<Node> lists = root.children.get("appList");
        if (lists != null) {
            // Entries from every appList are appended in document order, and children of appList
            // not named app are ignored.
            for (Node list : lists) {
                List<Node> items = list.children.get("app");
                if (items != null) {
                    for (Node item : items) {
                        apps.add(fillApp(new AppUpgradeReply(), item));
                    }
                }
            }
        }
        reply.setAppList(apps);
        return reply;
    }

    private static int toInt(String text) throws IOException {
        // The cast keeps the low 32 bits of the long, so "4294967297" reads as 1 instead of
        // failing.
        return (int) toLong(text);
    }

    private static long toLong(String text) throws IOException {
        // Null and whitespace-only text both read as 0, so a missing element and an empty one look
        // alike.
        if (text == null || text.trim().isEmpty()) {
            return 0;
        }
        try {
            // Trimmed before parsing: " 42 " gives 42, while "4.2" or "0x10" throw
            // NumberFormatException, which is rewrapped below.
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            throw new IOException("not a number: " + text, e);
        }
    }

    private static Node parse(String xml) throws IOException {
        // A null or empty string is rejected before the parser sees it.
        if (xml == null || xml.isEmpty()) {
            throw new IOException("empty reply");
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // Skips the document start, whitespace and any other events before the first element.
            // Reaching the end of input first means there is no element at all.
            while (parser.next() != XmlPullParser.START_TAG) {
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                    throw new IOException("no root element");
                }
            }
            // readNode starts with the parser on the root's start tag and consumes up to its
            // matching end tag.
            return readNode(parser);
        } catch (XmlPullParserException e) {
            // Malformed XML surfaces as XmlPullParserException and is rewrapped, so callers handle
            // only IOException.
            throw new IOException(e);
        }
    }

    /** Reads the element the parser is on, up to its end tag. */
    private static Node readNode(XmlPullParser parser) throws IOException, XmlPullParserException {
        Node node = new Node();
        int type;
        // Each nested start tag is consumed by a recursive call, so the first END_TAG seen here
        // belongs to this element.
        while ((type = parser.next()) != XmlPullParser.END_TAG) {
            if (type == XmlPullParser.END_DOCUMENT) {
                // The input ended before this element's end tag.
                throw new IOException("unexpected end of reply");
            }
            if (type == XmlPullParser.TEXT) {
                node.text.append(parser.getText());
            } else if (type == XmlPullParser.START_TAG) {
                String name = parser.getName();
                Node child = readNode(parser);
                // A child with no element children is a leaf, stored as name to text. Example:
                // <resultCode>0</resultCode> becomes fields entry resultCode="0".
                if (child.fields.isEmpty() && child.children.isEmpty()) {
                    node.fields.put(name, child.text.toString());
                } else {
                    List<Node> same = node.children.get(name);
                    // The list for a name is created when that name's first non-leaf child
                    // arrives.
                    if (same == null) {
                        same = new ArrayList<>();
                        node.children.put(name, same);
                    }
                    same.add(child);
                }
            }
        }
        return node;
    }
}
