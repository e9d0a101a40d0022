/*
 * Declares an empty class with no fields or methods.
 */
package com.dalbetix.calendar.database;

public class DealsTable {
}
