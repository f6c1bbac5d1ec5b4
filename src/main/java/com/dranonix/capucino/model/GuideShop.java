package com.dranonix.capucino.model;

import java.io.Serializable;
import java.util.List;

/**
 * A shopping-guide question with its answers. index (from 1) and size are set by the screen.
 */
public class GuideShop implements Serializable {

    private String question;
    private List<AnswerListBean> answer_list;
    private int index;
    private int size;

    public String getQuestion() {
        return question;
    }

    public List<AnswerListBean> getAnswer_list() {
        return answer_list;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * An answer tile; attr_id is the product attribute it stands for.
     */
    public static class AnswerListBean implements Serializable {

        private String answer_img;
        private String attr_id;
        /**
         * Chosen on screen; not sent by the server.
         */
        public boolean isChecked;

        public String getAnswer_img() {
            return answer_img;
        }

        public String getAttr_id() {
            return attr_id;
        }
    }
}
