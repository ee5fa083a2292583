package com.galbemex.library.utils;

import java.util.Vector;

/**
 * A Vector under the project's own name.
 */
public class MyVector<E> extends Vector<E> {
}
