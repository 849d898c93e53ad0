/*
 * Lists the game-end states; declaration order fixes each constant's ordinal.
 */
package com.ixnetor.wordfeud.api.dto

enum class EndGame { RUNNING, NORMAL, RESIGNED, TIMED_OUT }
