package com.pelriren.moojiang.Interface;

/**
 * Declares no methods, so implementing it adds no callbacks.
 */
public interface IConfigSaveCB {
}
