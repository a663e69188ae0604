package jp.co.quabetor.QuabetorOfficialApp.xml;

/**
 * Adds no members of its own; everything comes from XmlNode.
 */
public final class XmlNodeRoot extends XmlNode {

    /**
     * コンストラクタ。
     */
    public XmlNodeRoot() {
        super();
    }

}
