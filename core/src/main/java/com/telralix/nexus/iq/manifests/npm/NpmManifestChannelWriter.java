package com.telralix.nexus.iq.manifests.npm;

import com.google.common.base.Preconditions;
import com.telralix.nexus.iq.manifests.ManifestUpdaterException;
import com.telralix.nexus.iq.manifests.ManifestVersionUpdate;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.SeekableByteChannel;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Replaces the version string in an npm manifest by byte offset, copying every other byte
 * unchanged.
 */
@ParametersAreNonnullByDefault
public class NpmManifestChannelWriter {

  // The software version property is not allowed to exceed 1024 bytes.
  private static final int MAX_VALID_VERSION_STRING_LENGTH = 1024;

  /**
   *
   * @param update The record to alter in the source manifest file.
   * @param newVersion The new component version to update with.
   * @param versionOffsetInBytes The byte position in the file where the new version will be inserted.
   * @param output The output file path that the updated manifest will be written to.
   * @param manifestEncoding Character encoding of the manifest file. Must match the existing encoding of the file.
   */
  long updateVersion(
          final ManifestVersionUpdate update,
          final String newVersion,
          long versionOffsetInBytes,
          final Path output,
          final Charset manifestEncoding)
      throws IOException
  {
    // The offset must point at the first byte of the old version value, just after its opening
    // quote, because the value is taken to end at the next unescaped '"'.
    Preconditions.checkArgument(versionOffsetInBytes >= 0, "Version offset must be >= 0.");
    Preconditions.checkArgument(!newVersion.isEmpty(), "New version string cannot be empty.");
    // Byte length in the manifest encoding, not character count. "1.2.10" is 6 bytes in UTF-8.
    final int newVersionLengthInBytes = newVersion.getBytes(manifestEncoding).length;
    long writtenBytes = 0;

    // The step order matters. Copy the prefix, write the new version, move input past the old
    // value, then append the rest at offset plus the new length. For offset 100, old "1.0.0" (5
    // bytes) and new "1.2.10" (6 bytes): output bytes 0 to 99 are copied, 100 to 105 hold the new
    // version, and the input resumes at byte 105 and is written from output byte 106.
    try (
        SeekableByteChannel inputChannel = Files.newByteChannel(update.getPath());
        FileChannel outputChannel = new FileOutputStream(output.toFile()).getChannel();
    ) {
      //Transfer bytes up to currentVersion
      writtenBytes += writeBytesUpToVersion(versionOffsetInBytes, inputChannel, outputChannel);

      //Write the provided newVersionString string to the file
      writtenBytes += writeNewVersion(newVersion, outputChannel, manifestEncoding);

      //Skip over currentVersion String in inputChannel
      skipOverOldVersionInInput(versionOffsetInBytes, inputChannel, manifestEncoding);

      //Write the remaining bytes on the input.
      writtenBytes += writeRemainingBytes(versionOffsetInBytes + newVersionLengthInBytes, inputChannel, outputChannel);

      return writtenBytes;
    }
  }

  private long writeRemainingBytes(final long characterOffsetInBytes, final SeekableByteChannel inputChannel,
                                   final FileChannel outputChannel)
      throws IOException
  {
    // The position argument is where writing starts in the output. The input is read from its
    // current position. Long.MAX_VALUE copies until the input is exhausted.
    return outputChannel.transferFrom(inputChannel, characterOffsetInBytes, Long.MAX_VALUE);
  }

  private void skipOverOldVersionInInput(final long oldVersionOffsetInBytes,
                                         SeekableByteChannel inputChannel,
                                         final Charset manifestEncoding)
      throws IOException
  {
    final byte[] currentNpmVersionBytes = findVersionString(inputChannel, oldVersionOffsetInBytes,
        manifestEncoding, 0);
    inputChannel.position(oldVersionOffsetInBytes + currentNpmVersionBytes.length);
  }

  private long writeNewVersion(final String newVersionString, FileChannel outputChannel, final Charset manifestEncoding)
      throws IOException
  {
    return outputChannel.write(ByteBuffer.wrap(newVersionString.getBytes(manifestEncoding)));
  }

  private long writeBytesUpToVersion(final long oldVersionOffsetInBytes,
                                     final SeekableByteChannel inputChannel,
                                     final FileChannel outputChannel)
      throws IOException
  {
    // transferFrom leaves the output position unchanged. It is set explicitly so the new version
    // is written right after the prefix.
    long bytesCopied = outputChannel.transferFrom(inputChannel, 0, oldVersionOffsetInBytes);
    outputChannel.position(oldVersionOffsetInBytes);
    return bytesCopied;
  }

  private byte[] findVersionString(final SeekableByteChannel inputChannel,
                                   final long versionOffsetInBytes,
                                   final Charset manifestEncoding,
                                   final int offsetToSearchFrom)
      throws IOException
  {
    final long originalChannelPosition = inputChannel.position();
    // Only 1024 bytes after the offset are examined. A version without a closing quote within that
    // window raises ManifestUpdaterException.
    ByteBuffer buffer = ByteBuffer.allocate(MAX_VALID_VERSION_STRING_LENGTH);
    inputChannel.position(versionOffsetInBytes);
    inputChannel.read(buffer);
    String bufferString = new String(buffer.array(), manifestEncoding);

    // Parse the version string
    int versionStringEndOffset = bufferString.indexOf('"',offsetToSearchFrom);
    if (versionStringEndOffset < 0) {
      throw new ManifestUpdaterException(
          "String terminator '\"' not found after offset " + versionOffsetInBytes);
    }
    // A quote preceded by a backslash is part of the value, so the search restarts just past it.
    if (versionStringEndOffset > 0 && bufferString.charAt(versionStringEndOffset-1) == '\\') {
      // The found '"' was escaped: Look for the next one
      return findVersionString(inputChannel, versionOffsetInBytes, manifestEncoding, versionStringEndOffset + 1);
    }

    String versionString = bufferString.substring(0, versionStringEndOffset);
    // The caller's input position is restored. Only the returned bytes convey the result.
    inputChannel.position(originalChannelPosition);
    // The returned bytes exclude the closing quote. Their length is how far the input is advanced.
    return versionString.getBytes(manifestEncoding);
  }
}
