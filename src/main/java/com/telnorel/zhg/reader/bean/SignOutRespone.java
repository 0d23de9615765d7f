/*
 * Sign-out reply type that adds no fields, so only the fields BaseRespone maps are parsed.
 */
package com.telnorel.zhg.reader.bean;

public class SignOutRespone extends BaseRespone {
}
