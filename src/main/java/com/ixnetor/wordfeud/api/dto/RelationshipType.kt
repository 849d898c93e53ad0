/*
 * Two relationship kinds, friend or blacklisted, with ordinals 0 and 1.
 */
package com.ixnetor.wordfeud.api.dto

enum class RelationshipType { FRIEND, BLACKLISTED }
