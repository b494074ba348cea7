/*
 * Feeds an autocomplete text field with place suggestions from the Google Places API. Typing runs
 * the Filter from getFilter: performFiltering, off the UI thread, calls fetchPredictions, which
 * blocks on the API for the typed text within the stored bounds and filter. publishResults then
 * replaces the predictions list that getCount, getItem and getView read, and notifies the view.
 */
package com.qualavex.hhpartner.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;
import com.qualavex.hhpartner.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction>
		implements Filterable {

	/**
	 * One shared span, passed to getPrimaryText and getSecondaryText so the parts of each
	 * prediction that match the query appear in bold.
	 */
	private static final CharacterStyle boldStyle = new StyleSpan(
			Typeface.BOLD);
	/**
	 * Null until the first results are published, and again after any fetch that returns null;
	 * getCount treats null as 0.
	 */
	private ArrayList<AutocompletePrediction> predictions;
	private GoogleApiClient apiClient;
	private LatLngBounds bounds;
	private AutocompleteFilter filter;

	public PlaceAutocompleteAdapter(Context context, GoogleApiClient apiClient,
			LatLngBounds bounds, AutocompleteFilter filter) {
		// The base adapter gets no list, so rows come only from predictions through the overrides
		// below.
		super(context, R.layout.single_place_item_view,
				R.id.textViewPrimaryPlace);
		this.apiClient = apiClient;
		this.bounds = bounds;
		this.filter = filter;
	}

	@Override
	public int getCount() {
		return (predictions != null ? predictions.size() : 0);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				if (resultValue instanceof AutocompletePrediction) {
					// Supplies the text put into the field when a suggestion is picked; a null
					// style gives the plain full text.
					return ((AutocompletePrediction) resultValue)
							.getFullText(null);
				} else {
					return super.convertResultToString(resultValue);
				}
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// A null constraint leaves the results with no values and a count of 0.
				if (constraint != null) {
					// Null when the fetch fails; publishResults then sets predictions to null, so
					// getCount drops to 0.
					ArrayList<AutocompletePrediction> found = fetchPredictions(constraint);
					if (found != null) {
						results.values = found;
						results.count = found.size();
					}
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				// The rows change here, on the UI thread, beside their notifications.
				if (constraint != null) {
					predictions = (ArrayList<AutocompletePrediction>) results.values;
				}
				// count stays 0 when nothing was found, so the view is invalidated; otherwise it
				// is told the data changed.
				if (results != null && results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
				notifyDataSetChanged();
			}
		};
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates or reuses the row layout; the base class also writes the item's toString into
		// textViewPrimaryPlace, which the lines below overwrite.
		View view = super.getView(position, convertView, parent);
		
		AutocompletePrediction item = getItem(position);

		TextView textViewPrimaryPlace = (TextView) view
				.findViewById(R.id.textViewPrimaryPlace);
		TextView textViewSecondaryPlace = (TextView) view
				.findViewById(R.id.textViewSecondaryPlace);

		textViewPrimaryPlace.setText(item.getPrimaryText(boldStyle));
		textViewSecondaryPlace.setText(item.getSecondaryText(boldStyle));

		return view;
	}

	@Override
	public AutocompletePrediction getItem(int position) {
		return predictions.get(position);
	}

	private ArrayList<AutocompletePrediction> fetchPredictions(
			CharSequence constraint) {
		// Without a connected client no request is made and null is returned.
		if (apiClient.isConnected()) {
			PendingResult<AutocompletePredictionBuffer> pr = Places.GeoDataApi
					.getAutocompletePredictions(apiClient, constraint
							.toString(), bounds, filter);

			// block for at most 60 seconds waiting for the predictions
			AutocompletePredictionBuffer pBuffer = pr.await(
					60L, TimeUnit.SECONDS);
			// A timeout or an API error shows up here as a status that is not success.
			Status s = pBuffer.getStatus();

			if (!s.isSuccess()) {
				Toast.makeText(getContext(),
						"Error contacting API: " + s.toString(),
						Toast.LENGTH_SHORT).show();
				// The buffer must be released on this failure path as well, since freezeAndClose
				// below is not reached.
				pBuffer.release();
				return null;
			}

			// Copies each prediction into a frozen ArrayList and closes the buffer, so the
			// returned items stay usable afterwards.
			return DataBufferUtils.freezeAndClose(pBuffer);
		}
		return null;
	}

}
