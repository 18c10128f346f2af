package com.cyveto.games.fiftysix

import com.badlogic.gdx.scenes.scene2d.Action
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction

/** Extension helper to check whether an int is even or not */
fun Int.isEven() = this % 2 == 0

/** Extension helper to check whether an int is odd or not */
fun Int.isOdd() = this % 2 != 0

/** Helper to sequentially combine actions and return the resulting action sequence */
fun createSequence(actions: List<Action>): SequenceAction {
	// Taken from the Actions pool; it goes back to the pool when the owning actor is finished with
	// it.
	val sequentialAction = Actions.action(SequenceAction::class.java)
	// Actions run in list order; an empty list gives a sequence that finishes at once.
	for (i in 0 until actions.size) {
		sequentialAction.addAction(actions[i])
	}
	return sequentialAction
}
