/*
 * Describes one download job and converts it to and from a Bundle for handler messages. The
 * factory methods derive the server URL and temp path from one id: a dictionary id, a language's
 * numeric id, or a package id. fromBundle reads back exactly the keys that toBundle writes.
 */
package com.mitavik.mobile.lingvo.shop.installation;

import android.os.Bundle;

import com.mitavik.mobile.lingvo.engine.ResourceType;
import com.mitavik.mobile.lingvo.languages.model.Language;
import com.mitavik.mobile.lingvo.shop.model.ServerUriUtils;
import com.mitavik.mobile.lingvo.tools.files.LingvoFileUtils;

import java.io.File;
import java.io.IOException;

/**
 * One file to download: id, owning package, source URL, temp file and content type, whose
 * resource folder is the target directory. The fields are final, and the item moves between threads as a Bundle.
 */
public class InstallQueueItem
{
	/**
	 * Each type carries the ResourceType whose folder getDirectory resolves.
	 */
	public enum Type
	{
		DICTIONARY( ResourceType.DICTIONARY ), MORPHOLOGY( ResourceType.MORPHOLOGY ), SOUND( ResourceType.SOUND );

		public final ResourceType resourceType;

		Type( ResourceType resourceType )
		{
			this.resourceType = resourceType;
		}
	}

	public static InstallQueueItem makeDictionary( final String dictionaryId,
			final String packageId )
	{
		return new InstallQueueItem( dictionaryId, packageId,
				ServerUriUtils.getDictionaryUri( dictionaryId ).toString(),
				LingvoFileUtils.getTemporaryResourceFilePath( dictionaryId ),
				Type.DICTIONARY );
	}

	public static InstallQueueItem makeMorphology( final Language language,
			final String packageId )
	{
		// The language's numeric id becomes text, for example 7 becomes "7", and that text keys
		// both the URL and the temp file.
		String id = Integer.toString( language.id );
		return new InstallQueueItem( id, packageId,
				ServerUriUtils.getMorphologyUri( id ).toString(),
				LingvoFileUtils.getTemporaryResourceFilePath( id ),
				Type.MORPHOLOGY );
	}

	public static InstallQueueItem makeSound( final String packageId )
	{
		// A sound item uses the package id as its own id, so its URL and temp file are keyed by
		// the package.
		return new InstallQueueItem( packageId, packageId,
				ServerUriUtils.getSoundUri( packageId ).toString(),
				LingvoFileUtils.getTemporaryResourceFilePath( packageId ),
				Type.SOUND );
	}

	public static InstallQueueItem fromBundle( final Bundle bundle )
	{
		// The key strings must match toBundle. The type is stored as Serializable and is cast back
		// to the enum here.
		return new InstallQueueItem( bundle.getString( "id" ),
				bundle.getString( "package_id" ), bundle.getString( "url" ),
				bundle.getString( "temp_file" ),
				( Type )bundle.getSerializable( "type" ) );
	}

	private final String _url;
	private final String _tempFileName;
	private final String _id;
	private final String _packageId;
	private final Type _type;

	InstallQueueItem( final String id, final String packageId,
			final String url, final String tempFileName, final Type type )
	{
		super();
		_id = id;
		_packageId = packageId;
		_url = url;
		_tempFileName = tempFileName;
		_type = type;
	}

	public Bundle toBundle()
	{
		final Bundle bundle = new Bundle();
		bundle.putString( "id", _id );
		bundle.putString( "package_id", _packageId );
		bundle.putString( "url", _url );
		bundle.putString( "temp_file", _tempFileName );
		bundle.putSerializable( "type", _type );
		return bundle;
	}

	public String getId()
	{
		return _id;
	}

	public String getUrl()
	{
		return _url;
	}

	public String getTempFileName()
	{
		return _tempFileName;
	}

	public String getDirectory() throws IOException
	{
		// Resolved on every call from the type's resource folder and ends with a separator, so a
		// file name can be appended. The folder lookup may throw IOException.
		return LingvoFileUtils.getActualFolder( _type.resourceType ).getPath() + File.separator;
	}

	public String getPackageId()
	{
		return _packageId;
	}

	public Type getType()
	{
		return _type;
	}
}
