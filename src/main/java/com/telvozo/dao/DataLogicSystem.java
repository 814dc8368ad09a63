/*
 * Declares an empty class with no fields, methods or supertype besides Object.
 */
package com.telvozo.dao;

public class DataLogicSystem {
}
