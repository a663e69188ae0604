package jp.co.quabetor.QuabetorOfficialApp.xml;

/**
 * Adds no members of its own; everything comes from BaseXmlNode.
 */
public final class XmlNodeRoot extends BaseXmlNode {

    /**
     * コンストラクタ。
     */
    public XmlNodeRoot() {
        super();
    }

}
