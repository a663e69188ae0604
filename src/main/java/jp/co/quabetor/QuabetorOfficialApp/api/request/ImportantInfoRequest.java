/*
 * Requests importantInfo and copies each info node's title, body and url into an item of an
 * ImportantInfoData.
 */
package jp.co.quabetor.QuabetorOfficialApp.api.request;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;
import jp.co.quabetor.QuabetorOfficialApp.info.ImportantInfoData;
import jp.co.quabetor.QuabetorOfficialApp.xml.XmlNode;

/**
 * The important notices; forDetail asks for those that concern a parcel's delivery. The result is
 * an ImportantInfoData.
 */
public class ImportantInfoRequest extends AppRequest {

    public ImportantInfoRequest(boolean forDetail) {
        // The kind parameter is always sent, as detail or all.
        super("importantInfo", "kind", forDetail ? "detail" : "all");
    }

    @Override
    public ApiName getType() {
        return ApiName.IMPORTANT_INFO;
    }

    @Override
    protected Object read(XmlNode root) {
        ImportantInfoData data = new ImportantInfoData();
        // Items keep the answer's order. With no info nodes the result is an empty
        // ImportantInfoData, not null, and missing fields get whatever findText returns.
        for (XmlNode node : root.findNodes("infoList.info")) {
            ImportantInfoData.Item item = new ImportantInfoData.Item();
            item.title = node.findText("title");
            item.body = node.findText("body");
            item.url = node.findText("url");
            data.items.add(item);
        }
        return data;
    }
}
