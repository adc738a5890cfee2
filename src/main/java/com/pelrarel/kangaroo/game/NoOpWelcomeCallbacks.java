/*
 * Null-object welcome callbacks: each of the eight methods does nothing, so a click listener can
 * call the fragment's callbacks field before onAttach has installed the activity.
 */
package com.pelrarel.kangaroo.game;

import com.pelrarel.kangaroo.id.TypedId;

final class NoOpWelcomeCallbacks implements WelcomeFragment.WelcomeCallbacks {
	@Override
	public void onPlayNow(boolean allFlashcards, TypedId subjectId) { }
	@Override
	public void onInvitePlayers(boolean allFlashcards, TypedId subjectId) { }
	@Override
	public void onViewInvites(boolean allFlashcards, TypedId subjectId) { }
	@Override
	public void onSignIn() { }
	@Override
	public void onSignOut() { }
	@Override
	public void onShowLeaderboard() { }
	@Override
	public void onShowAchievements() { }
	@Override
	public void onAcceptInvitation(boolean allFlashcards, TypedId subjectId) { }
}
