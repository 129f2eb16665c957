/*
 * Carries one resolve run's result in final fields. It is built either with its data or, through
 * the no-argument constructor, as the unavailable case.
 */
package com.dalratix.android.infosound.service;

import com.dalratix.android.infosound.service.model.ContentItem;
import com.dalratix.android.infosound.service.session.Session;

import java.util.List;

/**
 * What one RequestExecutor.execute run ended with: the resolved content items (the parent first),
 * or the Session describing the failed request, and whether the run was cancelled. A run that met
 * a stand-alone MounterElement or StampElement answer has neither and is unavailable.
 */
final class ResolveOutcome {
	final List<ContentItem> contents;
	final Session connectionError;
	final boolean cancelled;
	final boolean unavailable;

	ResolveOutcome(List<ContentItem> contents, Session connectionError, boolean cancelled) {
		// The values are stored unchecked, so this constructor never yields an unavailable
		// outcome, even when contents and connectionError are both null.
		this.contents = contents;
		this.connectionError = connectionError;
		this.cancelled = cancelled;
		this.unavailable = false;
	}

	ResolveOutcome() {
		// Every field except unavailable is empty or false here, so an unavailable outcome can
		// never also be cancelled.
		this.contents = null;
		this.connectionError = null;
		this.cancelled = false;
		this.unavailable = true;
	}

	@Override
	public final String toString() {
		return "ResolveOutcome{ " + contents + " / " + connectionError + " / " + cancelled + " / " + unavailable + " } ";
	}
}
