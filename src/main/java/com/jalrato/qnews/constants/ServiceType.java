package com.jalrato.qnews.constants;

/**
 * Transport used by CallAPI. Only VOLLEY is implemented.
 */
public enum ServiceType {
    VOLLEY
}
