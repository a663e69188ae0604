package jp.co.quabetor.QuabetorOfficialApp.activity;

public class InquiryBarcodeReaderActivitya {
	public static native int a(int width);
    public InquiryBarcodeReaderActivitya() {
    	
    }
}
