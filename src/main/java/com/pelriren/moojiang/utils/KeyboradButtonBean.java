/*
 * A serializable keyboard layout: a count plus a list of key entries, each of which can hold one
 * level of child entries. Key entries and child entries inherit the same seven public int fields
 * from Properties and add identical getter and setter pairs. InitLoadConfig deserializes a
 * different class of the same name from the library package, not this one.
 */
package com.pelriren.moojiang.utils;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and adding or
 * removing fields stops older serialized layouts from being read.
 */
public class KeyboradButtonBean implements Serializable {
    /**
     * Stored independently of keyarray. Nothing here keeps it equal to the list size.
     */
    private int data_count;
    private List<KeyarrayBean> keyarray;

    public int getData_count() {
        return data_count;
    }

    public void setData_count(int data_count) {
        this.data_count = data_count;
    }

    public List<KeyarrayBean> getKeyarray() {
        return keyarray;
    }

    public void setKeyarray(List<KeyarrayBean> keyarray) {
        this.keyarray = keyarray;
    }
    /**
     * child_item is public as well as reachable through its accessors, and stays null until it is
     * set.
     */
    public static class KeyarrayBean extends Properties implements Serializable {

        public List<ChildItemBean> child_item;

        public int getP() {
            return P;
        }

        public void setP(int p) {
            P = p;
        }

        public int getR() {
            return R;
        }

        public void setR(int r) {
            R = r;
        }

        public int getD() {
            return D;
        }

        public void setD(int d) {
            D = d;
        }

        public int getX() {
            return X;
        }

        public void setX(int x) {
            X = x;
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

        public void setY(int y) {
            Y = y;
        }

        public int getM() {
            return M;
        }

        public void setM(int m) {
            M = m;
        }

        public List<ChildItemBean> getChild_item() {
            return child_item;
        }

        public void setChild_item(List<ChildItemBean> child_item) {
            this.child_item = child_item;
        }

        /**
         * Has the same accessors as KeyarrayBean but no list of its own, so nesting stops at one
         * level.
         */
        public static class ChildItemBean extends Properties implements Serializable {

            public int getP() {
                return P;
            }

            public void setP(int p) {
                P = p;
            }

            public int getR() {
                return R;
            }

            public void setR(int r) {
                R = r;
            }

            public int getD() {
                return D;
            }

            public void setD(int d) {
                D = d;
            }

            public int getX() {
                return X;
            }

            public void setX(int x) {
                X = x;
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

            public void setY(int y) {
                Y = y;
            }

            public int getM() {
                return M;
            }

            public void setM(int m) {
                M = m;
            }
        }
    }
    /**
     * The fields are public, so callers can read them directly or through the subclass accessors.
     */
    public static  class Properties implements Serializable {
        public int D;
        public int M;
        public int P;
        public int R;
        public int X;
        public int Y;
        public int keycode;
        /**
         * Resets only D, M, P and R. X, Y and keycode keep their values, so a cleared entry still
         * has its position and key code.
         */
        public void clear(){
            D = 0;
            M = 0;
            P = 0;
            R = 0;
        }
    }

}
