/*
 * Two-level serializable model of keyboard button data: a count plus a list of KeyarrayBean
 * entries, each holding its own list of ChildItemBean entries. Both nested classes reuse the
 * public fields of KeyBeanProperties and only add accessors over them. The list setters append to
 * the existing lists rather than replacing them.
 */
package com.galbemex.library.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class KeyboradButtonBean implements Serializable {
    /**
     * Stored as given; no code here keeps it equal to the size of keyarray.
     */
    public int data_count;
    public List<KeyarrayBean> keyarray = new ArrayList<>();
    public int getData_count() {
        return data_count;
    }
    public void setData_count(int data_count) {
        this.data_count = data_count;
    }
    public List<KeyarrayBean> getKeyarray() {
        return keyarray;
    }
    /**
     * Appends, so calling it twice accumulates both collections. The list starts empty, never
     * null, and a null argument makes addAll throw NullPointerException.
     */
    public void setKeyarray(Collection<KeyarrayBean> keyarray) {
        this.keyarray.addAll(keyarray);
    }
    public static class KeyarrayBean extends KeyBeanProperties {
        public List<ChildItemBean> child_item = new ArrayList<>();

        public int getP() {
            return P;
        }

        public void setP(int P) {
            this.P = P;
        }

        public int getR() {
            return R;
        }

        public void setR(int R) {
            this.R = R;
        }

        public int getD() {
            return D;
        }

        public void setD(int D) {
            this.D = D;
        }

        public int getX() {
            return X;
        }

        public void setX(int X) {
            this.X = X;
        }

        public int getKeycode() {
            return keycode;
        }

        public void setKeycode(int keycode) {
            this.keycode = keycode;
        }

        public int getY() {
            return Y;
        }

        public void setY(int Y) {
            this.Y = Y;
        }

        public int getM() {
            return M;
        }

        public void setM(int M) {
            this.M = M;
        }

        /**
         * Returns the live list itself, typed as a raw List, so callers can change it in place.
         */
        public List getChild_item() {
            return child_item;
        }

        /**
         * Appends like setKeyarray instead of replacing the children.
         */
        public void setChild_item(List<ChildItemBean> child_item) {
            this.child_item.addAll(child_item);
        }

        /**
         * Leaf entry with the same accessors as its parent but no child list of its own.
         */
        public static class ChildItemBean extends KeyBeanProperties {
            public int getP() {
                return P;
            }

            public void setP(int P) {
                this.P = P;
            }

            public int getR() {
                return R;
            }

            public void setR(int R) {
                this.R = R;
            }

            public int getD() {
                return D;
            }

            public void setD(int D) {
                this.D = D;
            }

            public int getX() {
                return X;
            }

            public void setX(int X) {
                this.X = X;
            }

            public int getKeycode() {
                return keycode;
            }

            public void setKeycode(int keycode) {
                this.keycode = keycode;
            }

            public int getY() {
                return Y;
            }

            public void setY(int Y) {
                this.Y = Y;
            }

            public int getM() {
                return M;
            }

            public void setM(int M) {
                this.M = M;
            }
        }
    }
}
