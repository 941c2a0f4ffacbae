/*
 * Reads the two base addresses from the system properties domain.name and domain.name.m once, when
 * the class loads, and falls back to built-in defaults.
 */
package com.torrario.mamainst.http;

/**
 * 域名配置
 */
public class DomainConstant {

    public static final String DOMAIN_NAME = System.getProperty("domain.name", "https://app.courseapp.example/");
    public static final String DOMAIN_NAME_M = System.getProperty("domain.name.m", "https://web.courseapp.example/");
}
