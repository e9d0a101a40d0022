package com.dbydx.model;

/**
 * Common type of the app's models.
 */
public interface IModel {
}
