/*
 * Holds display flags for the second HTML report: whether time is shown as plain milliseconds and
 * whether node and channel names and ids are shown. It offers only getters and setters with no
 * validation, and the processor's no-config constructor creates one with these defaults.
 */
package processors;

public class JDJazzChProcessor2Html2Cfg {

    /**
     * Defaults: plain milliseconds off, every show flag on.
     */
    private boolean timeInMillisPlain = false;
    private boolean showNode = true;
    private boolean showNodeId = true;
    private boolean showChannel = true;
    private boolean showChannelId = true;

    public boolean isTimeInMillisPlain() {
        return timeInMillisPlain;
    }

    public void setTimeInMillisPlain(boolean timeInMillisPlain) {
        this.timeInMillisPlain = timeInMillisPlain;
    }

    public boolean isShowNode() {
        return showNode;
    }

    public void setShowNode(boolean showNode) {
        this.showNode = showNode;
    }

    public boolean isShowNodeId() {
        return showNodeId;
    }

    public void setShowNodeId(boolean showNodeId) {
        this.showNodeId = showNodeId;
    }

    public boolean isShowChannel() {
        return showChannel;
    }

    public void setShowChannel(boolean showChannel) {
        this.showChannel = showChannel;
    }

    public boolean isShowChannelId() {
        return showChannelId;
    }

    public void setShowChannelId(boolean showChannelId) {
        this.showChannelId = showChannelId;
    }

}
