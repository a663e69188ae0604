/*
 * Builds an in-memory tree from an XML string with a pull parser and answers dotted-path lookups
 * on it. parse takes the first start tag as the root and hands each later top-level start tag to
 * parseElement, which recurses until that element's own end tag. Each node holds a name, a single
 * text value and ordered children. findNode and findText return the first depth-first match,
 * findNodes returns every match, and paths are relative to the node they are called on, so the
 * root's own name is never part of a path.
 */
package jp.co.quabetor.QuabetorOfficialApp.xml;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.quabetor.QuabetorOfficialApp.util.Logger;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XMLノードクラス。
 */
public class XmlNode  {

    /**
     * ログタグ文字列。
     */
    private static final String TAG = "e";

    /**
     * 名前。
     */
    private String name;

    /**
     * テキスト。
     */
    private String text;

    /**
     * 子ノードリスト。
     */
    private List<XmlNode> children;

    /**
     * コンストラクタ。<br>
     * インスタンス生成時に初期化したいフィールドがある場合は、ここへ記述する。
     */
    public XmlNode() {
        super();
        // The fields start empty rather than null, so the name.equals and isEmpty checks below
        // need no null guard.
        this.children = new ArrayList<>();
        this.name = "";
        this.text = "";
    }

    /**
     * XML(文字列)をパースする。
     *
     * @param responseXml XMLレスポンス文字列
     * @return パースしたXMLデータを保持するXMLノードインスタンス
     */
    public static XmlNode parse(final String responseXml) {
        XmlPullParser pullParser;
        try {
            pullParser = Xml.newPullParser();
            pullParser.setInput(new StringReader(responseXml));
            final XmlNode rootXmlNode = new XmlNode();
            int event = pullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        // Since parseElement consumes everything up to a child's end tag, each
                        // later START_TAG seen here is a direct child of the root:
                        // "<a><b>x</b><c/></a>" gives root a with children b (text "x") and c.
                        if(StringUtils.isEmpty(rootXmlNode.name)) {
                            rootXmlNode.name = pullParser.getName();
                        } else {
                            rootXmlNode.children.add(parseElement(pullParser));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        // The text is overwritten each time, so the root keeps only the last text
                        // segment seen at its own level.
                        rootXmlNode.text = pullParser.getText();
                        break;
                    default:
                        break;
                }
                // After parseElement returns on a child's END_TAG, this advances to the event that
                // follows that end tag.
                event = pullParser.next();
            }
            return rootXmlNode;
        } catch (XmlPullParserException | IOException e) {
            // Malformed XML or a read error yields null rather than a partial tree, so callers
            // must null-check the result.
            Logger.log(Log.WARN, TAG, "Err in parse.", e);
            return null;
        }
    }

    /**
     * XMLパース。
     *
     * @param xmlPullParser XMLパーサ
     * @return 現在のエレメントを表すXMLノードインスタンス
     * @throws IOException IOエラー
     * @throws XmlPullParserException パースエラー
     */
    private static XmlNode parseElement(final XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        final XmlNode node = new XmlNode();
        // The parser is on this element's START_TAG, so its name is read before advancing.
        node.name = xmlPullParser.getName();
        while (true) {
            switch (xmlPullParser.next()) {
                case XmlPullParser.START_TAG:
                    // Recursion depth equals element nesting depth.
                    node.children.add(parseElement(xmlPullParser));
                    break;
                case XmlPullParser.END_TAG:
                    // Nested elements consume their own end tags, so any END_TAG that reaches this
                    // point belongs to this element.
                    return node;
                case XmlPullParser.TEXT:
                    // The last text segment wins: for mixed content "<p>a<b/>c</p>", p's text
                    // becomes "c".
                    node.text = xmlPullParser.getText();
                    break;
                case XmlPullParser.END_DOCUMENT:
                    // Returns instead of calling next() again once the document has ended.
                    return node;
                default:
                    break;
            }
        }
    }

    /**
     * 指定したパス名(ノード名)の文字列を検索する。<br>
     * 見つけた場合は、その文字列を返す。<br>
     * 見つからない場合はnullを返す。<br>
     * <p>
     * パス名は、｢.｣で区切って指定すること。
     * (ノード名を指定すれば、ルートからの相対パス指定となる)
     *<p>
     * 基本的に、最初に見つけたものを返す。(その配下に同じノードが複数あっても最初のものが返る)
     *
     * @param path パス名(ノード名)
     * @return 文字列
     */
    public final String findText(final String path) {
        // A node that exists but has no text gives "" because text starts empty, while a missing
        // node gives null.
        final XmlNode node = findNode(path);
        if (node != null) {
            return node.text;
        } else {
            return null;
        }
    }

    /**
     * 指定したパス名のノードを検索する。<br>
     * 見つけた場合は、そのノードを返す<br>
     * 見つからない場合はnullを返す。<br>
     * <p>
     * パス名は、｢.｣で区切って指定すること。
     * (ノード名を指定すれば、ルートからの相対パス指定となる)
     *<p>
     * 基本的に、最初に見つけたものを返す。(その配下に同じノードが複数あっても最初のものが返る)
     *
     * @param path パス名(ノード名)
     * @return ノードインスタンス
     */
    public final XmlNode findNode(final String path) {
        String start;
        String next;
        // The path is split at the first dot only: "a.b.c" gives start "a" and next "b.c", and the
        // rest is resolved recursively on each matching child.
        final int separator = path.indexOf(".");
        if (separator >= 0) {
            start = path.substring(0, separator);
            next = path.substring(separator + 1);
        } else {
            start = path;
            next = "";
        }
        if (StringUtils.isEmpty(start)) {
            // An empty segment ends the recursion, so "" returns this node and ".a" also returns
            // this node, with the remainder ignored.
            return this;
        } else {
            final Iterator<XmlNode> iterator = children.iterator();
            while (iterator.hasNext()) {
                final XmlNode node = iterator.next();
                // If the first child with this name lacks the rest of the path, later siblings
                // with the same name are still tried.
                if (node.name.equals(start)) {
                    final XmlNode foundNode = node.findNode(next);
                    if (foundNode != null) {
                        return foundNode;
                    }
                }
            }
            return null;
        }
    }

    /**
     * 指定したパス名のノードを検索する。<br>
     * <p>
     * パス名は、｢.｣で区切って指定すること。
     * (ノード名を指定すれば、ルートからの相対パス指定となる)
     *<p>
     * ノードが見つかった場合は、そのノードが返る。<br>
     * 見つからない場合は、空のリストが返る
     *<p>
     * パスで指す位置のノードが同じ名前である場合は、複数帰る可能性がある。<br>
     *
     * @param path パス名(ノード名)
     * @return ノードインスタンスリスト（ノードが見つからない場合、リストのサイズは0）
     */
    public final List<XmlNode> findNodes(final String path) {
        // A fresh list is built on each call, and results from deeper levels are merged into it.
        final List<XmlNode> list = new ArrayList<>();
        String start;
        String next;
        final int separator = path.indexOf(".");
        if (separator >= 0) {
            start = path.substring(0, separator);
            next = path.substring(separator + 1);
        } else {
            start = path;
            next = "";
        }
        if (StringUtils.isEmpty(start)) {
            list.add(this);
            return list;
        } else {
            final Iterator<XmlNode> iterator = children.iterator();
            while (iterator.hasNext()) {
                final XmlNode node = iterator.next();
                if (node.name.equals(start)) {
                    List<XmlNode> foundNodes;
                    // Every matching child contributes, in document order: for
                    // "<r><i>1</i><i>2</i></r>", findNodes("i") on r returns both i nodes.
                    foundNodes = node.findNodes(next);
                    if (foundNodes.size() > 0) {
                        list.addAll(foundNodes);
                    }
                }
            }
        }
        // Returns an empty list rather than null when nothing matches.
        return list;
    }

}
