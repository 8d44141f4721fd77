package jdjazzcfg;

/**
 * Text value of one configuration node.
 */
public class JazzValue {
    /**
     * Trimmed and never empty when made by JDJazzCfgLoader.
     */
    public String data;

    public JazzValue(String data) {
        this.data = data;
    }
}
