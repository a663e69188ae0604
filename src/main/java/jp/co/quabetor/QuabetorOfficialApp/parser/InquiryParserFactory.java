/*
 * Gives every inquiry answer a new InquiryParser built from the raw XML; nothing is cached, so
 * each call returns a separate instance.
 */
package jp.co.quabetor.QuabetorOfficialApp.parser;

import jp.co.quabetor.QuabetorOfficialApp.inquiry.InquiryParser;

/**
 * Makes the parser for a tracking inquiry answer.
 */
public final class InquiryParserFactory {

    private InquiryParserFactory() {
    }

    public static InquiryParser create(String xml) {
        return new InquiryParser(xml);
    }
}
