/*
 * Holds guidance popup configuration as plain serialisable beans: a WindowBean carries a list of
 * templates, each template has a title, copy text, one image and a list of buttons, and each
 * button has a name and an action. Every nested class implements Serializable, so the whole tree
 * can be written as one object graph, for example into a Bundle. Getters return null for anything
 * never set.
 */
package com.qiniu.upd.module_worker.guidance;

import java.io.Serializable;
import java.util.List;

public class WindowBean implements Serializable {

    /**
     * The list is stored and returned as given, with no copy; for serialisation its concrete type
     * must itself be serialisable, as ArrayList is.
     */
    private List<AppGuidanceTemplate> templates;

    public List<AppGuidanceTemplate> getTemplates() {
        return templates;
    }

    public void setTemplates(List<AppGuidanceTemplate> templates) {
        this.templates = templates;
    }

    /**
     * No serialVersionUID is declared in any of these classes, so the default one is computed from
     * each class's shape, and adding or removing fields makes previously serialised data
     * unreadable.
     */
    public static class AppGuidanceTemplate implements Serializable {
        private List<ButtonInfo> buttons;
        private String description; //文案2
        private ImageInfo image;
        private String name; //弹窗名称
        /**
         * Kept as the raw string received; nothing here checks or interprets its value.
         */
        private String repeatMode; //每频次
        private String subTitle; //文案1
        private String title; //标题

        public List<ButtonInfo> getButtons() {
            return buttons;
        }

        public String getDescription() {
            return description;
        }

        public ImageInfo getImage() {
            return image;
        }

        public String getName() {
            return name;
        }

        public String getRepeatMode() {
            return repeatMode;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getTitle() {
            return title;
        }

        public void setButtons(List<ButtonInfo> buttons) {
            this.buttons = buttons;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setImage(ImageInfo image) {
            this.image = image;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRepeatMode(String repeatMode) {
            this.repeatMode = repeatMode;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Nested static so it holds no hidden reference to an enclosing template and serialises on
         * its own.
         */
        public static class ButtonInfo implements Serializable {
            private ButtonAction action;
            private String name;

            public ButtonAction getAction() {
                return action;
            }

            public String getName() {
                return name;
            }

            public void setAction(ButtonAction action) {
                this.action = action;
            }

            public void setName(String name) {
                this.name = name;
            }

            public static class ButtonAction implements Serializable {
                /**
                 * Both are plain strings with no validation; nothing in this class ties content to
                 * btnType.
                 */
                private String btnType;
                private String content;

                public String getBtnType() {
                    return btnType;
                }

                public String getContent() {
                    return content;
                }

                public void setBtnType(String btnType) {
                    this.btnType = btnType;
                }

                public void setContent(String content) {
                    this.content = content;
                }
            }
        }

        public static class ImageInfo implements Serializable {
            /**
             * Same shape as ButtonAction: an untyped content string qualified by imgType, stored
             * without validation.
             */
            private String content;
            private String imgType;

            public String getContent() {
                return content;
            }

            public String getImgType() {
                return imgType;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setImgType(String imgType) {
                this.imgType = imgType;
            }
        }
    }
}
