/*
 * Endpoint host and URLs, built at class load from the lowercased brand; all fields except brand
 * can be reassigned at run time.
 */
package app.fix;

public class UrlConfig {

    /**
     * Must stay first: static fields initialize in textual order and the URLs below read it.
     */
    public static final String brand = CommonUtils.toLowerSafe("sampleads");
    public static String trackHost = "t1.ads." + brand + ".example";
    public static String controlUrl = "http://t1.ads." + brand + ".example/qilin_control?";
    public static String conversionUrl = "http://t2.ads." + brand + ".example/dsp_conversion_cb/sdk";
    public static String monitorUrl = "http://t3.ads." + brand + ".example/scp2.gif";

    public static String overrideUrl = "";

}
