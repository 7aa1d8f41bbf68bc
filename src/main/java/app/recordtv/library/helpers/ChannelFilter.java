package app.recordtv.library.helpers;

import com.google.common.base.Predicate;
import com.drarafen.library.sdk.model.ITVChannel;

import java.util.regex.Pattern;

/**
 * 
 * Filter the channels by the url
 * 
 *
 */
public final class ChannelFilter implements Predicate<ITVChannel> {
	
	private final Pattern pattern;

	public ChannelFilter(String regex) {
        // The url is matched as plain text, so "?" and "." in it stand for themselves.
        pattern = Pattern.compile(Pattern.quote(regex));
    }

	
    @Override
    public boolean apply(ITVChannel input) {
		return pattern.matcher(input.getUrl()).find();
    }
}
