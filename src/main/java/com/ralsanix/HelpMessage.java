package com.ralsanix;

/**
 * One question and answer of the help page; show tells whether the answer is unfolded.
 */
public class HelpMessage {

    private String title;
    private String content;
    private boolean show;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
