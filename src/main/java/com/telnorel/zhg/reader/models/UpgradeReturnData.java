package com.telnorel.zhg.reader.models;

/**
 * Payload of JsonResultUpgrade; no member of it is read.
 */
public class UpgradeReturnData {
}
