package com.dranonix.capucino.model;

/**
 * Image of a designer work; the same path as ImageBean.
 */
public class ImageAttrBean extends ImageBean {
}
