package com.torrario.mamainst.http;

/**
 * 域名配置
 */
public class DomainConstant {

    public static final String DOMAIN_NAME = "http://app.courseapp.example/";
    public static final String DOMAIN_NAME_M = "http://web.courseapp.example/";
}
