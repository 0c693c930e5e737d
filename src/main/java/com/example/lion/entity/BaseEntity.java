package com.example.lion.entity;

/**
 * 一级实体基类
 */
public class BaseEntity {
}
