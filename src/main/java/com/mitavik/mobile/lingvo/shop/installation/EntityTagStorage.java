/*
 * Keeps a map from URL to entity tag in memory, backed by a JSON object file in the temporary
 * folder. The constructor loads that file and starts empty if it is missing, unreadable or not
 * valid JSON. Each put that changes a tag rewrites the whole file.
 */
package com.mitavik.mobile.lingvo.shop.installation;

import com.mitavik.mobile.lingvo.log.Logger;
import com.mitavik.mobile.lingvo.tools.files.LingvoFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityTagStorage
{
	private static final String ENTITY_TAG_FILE = LingvoFileUtils.getTemporaryFolderPath()
			+ "entity_tags.txt";

	private final Map<String, String> _urlToTag = new HashMap<String, String>();

	public EntityTagStorage()
	{
		try
		{
			loadFromFile();
		}
		catch( FileNotFoundException e )
		{
			Logger.e( "EntityTagStorage", "failed to open file. Ignoring", e );
		}
		catch( IOException e )
		{
			Logger.e( "EntityTagStorage", "failed to open file. Ignoring", e );
		}
		catch( JSONException e )
		{
			Logger.e( "EntityTagStorage", "failed to open file. Ignoring", e );
		}
	}

	public String getEntityTag( final String url )
	{
		return _urlToTag.get( url );
	}

	public void putEntityTag( final String url, final String tag )
	{
		// If the tag is unchanged, nothing is written. A new or different tag replaces the old one
		// and the full map is saved.
		if( tag.equals( _urlToTag.get( url ) ) )
			return;

		_urlToTag.put( url, tag );
		saveToFile();
	}

	private void loadFromFile() throws FileNotFoundException, IOException,
			JSONException
	{
		// The map is cleared first, so a missing file leaves it empty.
		_urlToTag.clear();

		final File file = new File( ENTITY_TAG_FILE );
		if( !file.exists() )
			return;

		{
			final String zipString = new String( Files.readAllBytes( file.toPath() ), StandardCharsets.UTF_8 );
			final JSONObject json = new JSONObject( zipString );
			final Iterator<String> it = json.keys();
			while( it.hasNext() )
			{
				final String key = it.next();
				final String value = json.getString( key );
				_urlToTag.put( key, value );
			}
		}
	}

	private void saveToFile()
	{
		try( FileOutputStream stream = new FileOutputStream( new File( ENTITY_TAG_FILE ) ) )
		{
			// The whole map is written as a single JSON object. A failed write is only logged, and
			// the new tag stays in memory for the current process.
			stream.write( new JSONObject( _urlToTag ).toString().getBytes( StandardCharsets.UTF_8 ) );
		}
		catch( IOException e )
		{
			Logger.e( "EntityTagStorage", "saveToFile failed. ignorring", e );
		}
	}
}
