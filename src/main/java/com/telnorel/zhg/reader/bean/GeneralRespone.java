package com.telnorel.zhg.reader.bean;

/**
 * Answer of the collect/follow removal requests; only the common BaseRespone fields are read.
 */
public class GeneralRespone extends BaseRespone {
}
