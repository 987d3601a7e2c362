/*
 * Holds family details in mutable fields that all default to null, so an empty instance can be
 * filled one field at a time. Sibling counts are integers, while income and wealth are strings.
 */
package com.fenlelia.model

data class FamilyDTO (
    var id: Long ?= null,
    var fatherName: String ?= null,
    var motherName: String ?= null,
    var marriedBrothers: Int ?= null,
    var marriedSisters: Int ?= null,
    var noOfBrothers: Int ?= null,
    var noOfSisters: Int ?= null,
    var fatherOccupation: String ?= null,
    var motherOccupation: String ?= null,
    var uncleName: String ?= null,
    var relatives: String ?= null,
    var familyType: String ?= null,
    var familyIncome: String ?= null,
    var familyWealth: String ?= null,
    var familyBasedOut: String ?= null
)
