/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.pelriren.moojiang.bean.config;

class ModifyConfigName {
}
