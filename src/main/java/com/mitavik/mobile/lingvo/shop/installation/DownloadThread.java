/*
 * Runs resumable HTTP downloads on the looper it is given, taking one InstallQueueItem per
 * MESSAGES_DOWNLOAD_NEXT_FILE message, and reports every outcome to a separate output handler. A
 * download resumes from the temp file's current length, using Range and If-Range headers when an
 * entity tag for the URL is stored. The response code then decides whether to append, overwrite,
 * report not found or treat the file as complete. Progress goes out roughly every 400 KiB and at
 * the end. MESSAGE_QUIT stops the looper.
 */
package com.mitavik.mobile.lingvo.shop.installation;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mitavik.mobile.lingvo.log.Logger;
import com.mitavik.mobile.lingvo.tools.network.HttpRequest;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class DownloadThread extends Handler
{
	private static final String TAG = "DownloadThread";

	/** HTTP status "Requested Range Not Satisfiable". */
	private static final int HTTP_RANGE_NOT_SATISFIABLE = 416;

	/**
	 * Message codes: input control messages and messages sent to the output handler.
	 */
	public static class Messages
	{
		/**
		 * Input codes are read by handleMessage, and output codes go to _handler.
		 * MESSAGES_DOWNLOAD_NEXT_FILE and MESSAGE_FILE_DOWNLOAD_SUCCESS share the value 0, but
		 * they never reach the same handler.
		 */
		public static final int MESSAGES_DOWNLOAD_NEXT_FILE = 0;
		public static final int MESSAGE_QUIT = -1;

		public static final int MESSAGE_FILE_DOWNLOAD_SUCCESS = 0;
		public static final int MESSAGE_CONNECTION_BROKEN = 1;
		public static final int MESSAGE_FILE_NOT_FOUND = 2;
		public static final int MESSAGE_FILE_STATUS_LOADING = 3;
	}

	/**
	 * Receives every progress and result message, while this object receives the control messages
	 * on its own looper.
	 */
	private final Handler _handler;
	/**
	 * Loaded from disk when this object is built, so tags saved in earlier runs can still allow a
	 * resume.
	 */
	private final EntityTagStorage _entityTags = new EntityTagStorage();

	public DownloadThread( final Handler handler, final Looper looper )
	{
		super( looper );
		_handler = handler;
	}

	@Override
	public void handleMessage( Message message )
	{
		if( message.what == Messages.MESSAGES_DOWNLOAD_NEXT_FILE )
			downloadNextFile( InstallQueueItem.fromBundle( message.getData() ) );
		else if( message.what == Messages.MESSAGE_QUIT )
		{
			Logger.d( "DownloadThread", "Message quit" );
			// Quitting the looper stops message handling, and any messages still queued are
			// dropped.
			getLooper().quit();
		}
	}

	public void postQuitMessage()
	{
		// The quit is queued behind download requests already posted, so those requests run first.
		sendEmptyMessage( Messages.MESSAGE_QUIT );
	}

	/**
	 * Sends exactly one result per item. A 416 reply counts as success. FileNotFoundException is
	 * caught before IOException because it is a subclass of it, and any other I/O failure is
	 * reported as a broken connection together with its message.
	 */
	public void downloadNextFile( InstallQueueItem item )
	{
		try
		{
			downloadFile( item );
			dispatchFileDownloadSuccess( item );
		}
		catch( FileNotFoundException e )
		{
			Logger.e( TAG, "FileNotFoundException" );
			dispatchFileNotFound( item );
		}
		catch( IOException e )
		{
			Logger.e( TAG, "IOException. Connection is broken?", e );
			dispatchConnectionBroken( item, e.getMessage() );
		}
		catch( AlreadyDownloadedException e )
		{
			Logger.w( TAG,
					"Resource already was downloaded " + item.getUrl(), e );
			dispatchFileDownloadSuccess( item );
		}
	}

	private void downloadFile( InstallQueueItem item )
			throws FileNotFoundException, IOException,
			AlreadyDownloadedException
	{
		Logger.d( TAG, "downloadFile" );
		String url = item.getUrl();
		Logger.d( TAG, "Url: " + url );
		String outputFile = item.getTempFileName();
		Logger.d( TAG, "outputFile = " + outputFile );
		File output = new File( outputFile );
		// For a fresh download the new file has length 0, so the offset below is 0 and no Range
		// header is sent.
		createFileIfNotExists( output );
		HttpRequest httpRequest = new HttpRequest( HttpRequest.Type.Get, Uri.parse( url ) );
		// The bytes already on disk set the resume point. For example, a 300000-byte partial file
		// asks for bytes=300000-.
		int offset = ( int )output.length();
		addRangeHeadersIfNeed( url, offset, httpRequest );
		// The expected codes are listed here, and getOutputStream turns each one into a write mode
		// or an exception.
		httpRequest.perform( new int[] { HttpURLConnection.HTTP_OK,
				HttpURLConnection.HTTP_PARTIAL, HttpURLConnection.HTTP_NOT_FOUND,
				HTTP_RANGE_NOT_SATISFIABLE } );
		// The tag is stored even on 404 or 416, so the next attempt at this URL can send it with
		// If-Range.
		String eTag = httpRequest.getResponseHeaderValue( HttpRequest.Header.ETag );
		if( eTag != null )
			_entityTags.putEntityTag( url, eTag );
		else
			Logger.d( TAG, "Server not supported ETag" );
		FileOutputStream outputStream = null;
		try
		{
			outputStream = getOutputStream( output,
					httpRequest.getResponseCode() );
			// Only a 206 response continues after the existing bytes; a 200 rewrites from zero.
			int startOffset = httpRequest.getResponseCode() == HttpURLConnection.HTTP_PARTIAL ? offset
					: 0;
			// The total reported is startOffset plus the content length. For example, 300000 bytes
			// kept plus 700000 sent gives a total of 1000000.
			copyStreamPublishProgress(
					httpRequest.getResultAsStream(), outputStream, startOffset,
					httpRequest.getContentLength(), item );
		}
		finally
		{
			// Both streams close even if the copy fails, and the bytes already written stay in the
			// temp file for the next resume.
			httpRequest.close();
			if( outputStream != null )
				outputStream.close();
		}
	}

	/**
	 * Without a stored tag no Range is sent, the server answers 200 with the full body, and the
	 * file is rewritten from the start. If-Range makes the server send the whole resource instead
	 * of a range when its tag no longer matches.
	 */
	private void addRangeHeadersIfNeed( final String url, final int offset,
			final HttpRequest httpRequest )
	{
		if( offset == 0 )
		{
			Logger.d( TAG, "Local file is empty. No need for If-Range" );
			return;
		}
		final String entityTag = _entityTags.getEntityTag( url );
		if( entityTag == null )
		{
			Logger.d( TAG, "e-Tag for url=" + url + " is unknown" );
			return;
		}
		Logger.d( TAG, "Range: bytes=" + offset + "-" );
		Logger.d( TAG, "If-Range: " + entityTag );
		httpRequest.setRequestHeader( HttpRequest.Header.Range, "bytes=" + offset
				+ "-" );
		httpRequest.setRequestHeader( HttpRequest.Header.IfRange, entityTag );
	}

	/**
	 * 206 opens the file in append mode after the existing bytes, while 200 truncates it. 404 and
	 * any unlisted code become exceptions that downloadNextFile reports.
	 */
	private FileOutputStream getOutputStream( final File output,
			final int responseCode ) throws FileNotFoundException,
			AlreadyDownloadedException, IOException
	{
		boolean appendMode;
		switch( responseCode )
		{
			case HttpURLConnection.HTTP_PARTIAL :
				Logger.i( TAG, "206" );
				appendMode = true;
				break;

			case HttpURLConnection.HTTP_OK :
				Logger.i( TAG, "200" );
				appendMode = false;
				break;

			case HttpURLConnection.HTTP_NOT_FOUND :
				Logger.i( TAG, "404" );
				throw new FileNotFoundException();

			// Requested range lies beyond the end: the local file is already complete
			case HTTP_RANGE_NOT_SATISFIABLE :
				throw new AlreadyDownloadedException();

			default :
				final String msg = "unknown response " + responseCode;
				throw new IOException( msg );
		}
		return new FileOutputStream( output, appendMode );
	}

	/**
	 * Parent folders are created first. If creation still fails, the IOException reaches
	 * downloadNextFile and is reported as a broken connection.
	 */
	private void createFileIfNotExists( File output ) throws IOException
	{
		Logger.d( TAG, "Creating file " + output.getAbsolutePath() );
		if( !output.exists() )
		{
			Logger.d( TAG, "File not exists" );
			output.getParentFile().mkdirs();
			if( !output.createNewFile() )
			{
				Logger.e( TAG, "Cant create new file "
						+ output.getAbsolutePath() );
				throw new IOException( "Cant create new file!" );
			}
		}
		else
		{
			Logger.d( TAG, "File exists!" );
		}
	}

	/**
	 * Copies in 1024-byte reads. The inner loop breaks once more than 400 KiB have been copied
	 * since the last report, then publishes progress and flushes. Counts are absolute file
	 * offsets. For example, with full reads from offset 0, the first report comes at 410624 bytes.
	 * End of stream sends a final report and returns.
	 */
	private void copyStreamPublishProgress( InputStream input,
			OutputStream output, int startOffset, int size, InstallQueueItem item )
			throws IOException
	{
		BufferedInputStream inputStream = new BufferedInputStream( input );
		try
		{
			byte[] buffer = new byte[1024];
			int newOffset = startOffset;
			while( true )
			{
				int lastPublish = newOffset;
				while( true )
				{
					int t = inputStream.read( buffer );
					if( t == -1 )
					{
						publishProgress( item, newOffset, startOffset + size );
						output.flush();
						return;
					}
					output.write( buffer, 0, t );
					newOffset += t;

					if( newOffset - lastPublish > 400 * 1024 )
						break;
				}
				publishProgress( item, newOffset, startOffset + size );
				output.flush();
			}
		}
		finally
		{
			inputStream.close();
		}
	}

	private void publishProgress( InstallQueueItem item, int downloaded,
			int total )
	{
		Logger.d( TAG, "Downloaded " + downloaded + " bytes" );
		Message message = _handler.obtainMessage();
		message.what = Messages.MESSAGE_FILE_STATUS_LOADING;
		// arg1 and arg2 hold the bytes on disk and the expected total, and the bundle identifies
		// the item.
		message.arg1 = downloaded;
		message.arg2 = total;
		message.setData( item.toBundle() );
		_handler.sendMessage( message );
	}

	private void dispatchConnectionBroken( InstallQueueItem item, String problem )
	{
		android.os.Message message = _handler.obtainMessage();
		message.what = Messages.MESSAGE_CONNECTION_BROKEN;
		Bundle bundle = item.toBundle();
		// The exception message travels under "problem" next to the item's own keys.
		bundle.putString( "problem", problem );
		message.setData( bundle );
		_handler.sendMessage( message );
	}

	private void dispatchFileNotFound( InstallQueueItem item )
	{
		android.os.Message message = _handler.obtainMessage();
		message.what = Messages.MESSAGE_FILE_NOT_FOUND;
		message.setData( item.toBundle() );
		_handler.sendMessage( message );
	}

	private void dispatchFileDownloadSuccess( InstallQueueItem item )
	{
		android.os.Message message = _handler.obtainMessage();
		message.what = Messages.MESSAGE_FILE_DOWNLOAD_SUCCESS;
		message.setData( item.toBundle() );
		_handler.sendMessage( message );
	}

	/**
	 * Signals a 416 reply, which downloadNextFile treats as a completed download.
	 */
	private static class AlreadyDownloadedException extends Exception
	{
		private static final long serialVersionUID = 3454587330311603922L;
	}
}
