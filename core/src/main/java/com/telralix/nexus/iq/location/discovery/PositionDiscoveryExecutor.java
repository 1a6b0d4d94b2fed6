package com.telralix.nexus.iq.location.discovery;

import com.google.common.base.CharMatcher;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.nexus.iq.location.dto.PositionDiscoveryResult;
import com.telralix.nexus.iq.location.dto.RankedSourceLocation;
import com.telralix.nexus.scm.api.DiffPosition;
import com.telralix.nexus.scm.api.GitApiClient;
import com.telralix.nexus.scm.api.PrDiff;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.patch.FileHeader;
import org.eclipse.jgit.patch.HunkHeader;
import org.eclipse.jgit.patch.Patch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility to facilitate the discovery of findings within the diff of a pull request.
 */
public class PositionDiscoveryExecutor {

    private static final Logger log = LoggerFactory.getLogger(PositionDiscoveryExecutor.class);


    /**
     * Sentinel for "no position found yet"; no rank is compared against it.
     */
    private static final int NO_RANKED_DIFF_POSITIONS_ADDED_YET = -1;
    public static final char SLASH = '/';
    public static final char BACKSLASH = '\\';

    /**
     * Attempts to locate positions to comment on given a pull request diff and ranked source locations.
     *
     * @param rankedSourceLocationMap Collection of source locations that is ranked by confidence within the repository.
     * @param pullRequestId Id of the pull request that the diff is generated from.
     * @param gitApiClient Implementation of a git api client.
     * @return Positions within the diff for each ranked locations that may be commented on.
     * @throws IOException if any issues occur accessing the repository or parsing the patch.
     */
    public PositionDiscoveryResult execute(final Map<ComponentIdentifier, List<RankedSourceLocation>> rankedSourceLocationMap,
            final int pullRequestId,
            final GitApiClient gitApiClient) throws IOException {
        final PositionDiscoveryResult positionDiscoveryResult = new PositionDiscoveryResult();
        final PrDiff diff = gitApiClient.getDiff(pullRequestId);
        // Keyed by the normalized new-side path; deleted files have no entry.
        final Map<String, List<DiffCoordinates>> prLineNumbers = getCommentableDiffCoordinatesByFile(diff.getText());
        // An empty map means no line in the diff can take a comment, so every component is
        // skipped.
        if (!prLineNumbers.isEmpty()) {
            for (Map.Entry<ComponentIdentifier, List<RankedSourceLocation>> entry : rankedSourceLocationMap.entrySet()) {
                final ComponentIdentifier componentIdentifier = entry.getKey();
                final List<RankedSourceLocation> rankedSourceLocations = entry.getValue();
                final List<DiffPosition> bestDiffPositionsForComponent =
                        getBestDiffPositionsForComponent(componentIdentifier, rankedSourceLocations, prLineNumbers, diff);
                // Components without a position are left out of the result rather than added
                // empty.
                if (!bestDiffPositionsForComponent.isEmpty()) {
                    positionDiscoveryResult.addDiffPositionsForComponent(componentIdentifier, bestDiffPositionsForComponent);
                }
            }
        } else {
            log.debug("No commentable locations found for {} pull request {}", gitApiClient.getProjectUrl(),
                    pullRequestId);
        }

        return positionDiscoveryResult;
    }

    /**
     * Collects positions only from the best rank that has any. Example: ranks 1, 1, 2 with both
     * rank-1 lines in the diff give two positions and stop at rank 2. If neither rank-1 line is in
     * the diff, rank-2 positions are taken.
     */
    private List<DiffPosition> getBestDiffPositionsForComponent(final ComponentIdentifier componentIdentifier,
                                                                       final List<RankedSourceLocation> rankedSourceLocations,
                                                                       final Map<String, List<DiffCoordinates>> prLineNumberToPositionMapping,
                                                                       final PrDiff diff) {
        final List<DiffPosition> positions = new ArrayList<>();
        int lastRankSeenForComponent = NO_RANKED_DIFF_POSITIONS_ADDED_YET;
        for (RankedSourceLocation rankedSourceLocation : rankedSourceLocations) {
            final int rank = rankedSourceLocation.getRank();
            //ranked source locations are expected best rank first,
            //so we stop looking for additional positions as soon as we already have positions with a better rank
            if (weAlreadyHaveBestRankedDiffPositionsForComponent(lastRankSeenForComponent, rank)) {
                break;
            }
            final Optional<DiffPosition> retrievedDiffPosition =
                    maybeGetPrLineNumberAsDiffPosition(rankedSourceLocation, prLineNumberToPositionMapping);
            if (retrievedDiffPosition.isPresent()) {
                final DiffPosition position = retrievedDiffPosition.get();
                // Every position carries the same three commit hashes from the single diff fetched
                // in execute.
                populateCommitHashes(position, diff);
                positions.add(position);
                lastRankSeenForComponent = rank;
                log.debug("Found commentable position for {} line {} rank {} position {}", componentIdentifier,
                        rankedSourceLocation.getLineNumber(), rank, position.getDiffPosition());
            } else {
                log.debug("No commentable position found for {} at line {}", componentIdentifier,
                        rankedSourceLocation.getLineNumber());
            }
        }
        return positions;
    }

    private void populateCommitHashes(final DiffPosition position, final PrDiff diff) {
        position.setBaseCommitHash(diff.getBaseCommitHash());
        position.setHeadCommitHash(diff.getHeadCommitHash());
        position.setStartCommitHash(diff.getStartCommitHash());
    }

    /**
     * True only after a position was found and the current rank is numerically greater; equal
     * ranks keep collecting.
     */
    private boolean weAlreadyHaveBestRankedDiffPositionsForComponent(final int lastRankSeenForComponent, final int rank) {
        if (lastRankSeenForComponent != NO_RANKED_DIFF_POSITIONS_ADDED_YET && rank > lastRankSeenForComponent) {
            return true;
        }
        return false;
    }

    private Optional<DiffPosition> maybeGetPrLineNumberAsDiffPosition(final RankedSourceLocation rankedSourceLocation,
                                                         final Map<String, List<DiffCoordinates>> prLineNumberToDiffPositionMapByFile) {
        Optional<DiffPosition> diffPosition = Optional.empty();
        final String path = normalizePath(rankedSourceLocation.getFilePath());
        final int prLineNumber = rankedSourceLocation.getLineNumber();
        final String prLineContent = rankedSourceLocation.getLineContent();
        final int rank = rankedSourceLocation.getRank();
        // This path and the map keys both pass through normalizePath, so "/src\pom.xml" and
        // "src/pom.xml" meet.
        final List<DiffCoordinates> diffCoordinatesList = prLineNumberToDiffPositionMapByFile.get(path);
        if (diffCoordinatesList != null) {
            for (DiffCoordinates coordinates : diffCoordinatesList) {
                // Matches on the new-side line number, and the first coordinate with that number
                // wins. Removed lines carry newLineNumber 0.
                if (coordinates.newLineNumber == prLineNumber) {
                    diffPosition = Optional.of(new DiffPosition(path, coordinates.diffPosition,
                            coordinates.oldLineNumber, coordinates.newLineNumber, prLineContent, rank));
                    break;
                }
            }
        }
        return diffPosition;
    }

    private Map<String, List<DiffCoordinates>> getCommentableDiffCoordinatesByFile(final String diff) throws IOException {
        // Decoded with the platform default charset, as in addDiffCoordinatesForHunk.
        final InputStream stream = new ByteArrayInputStream(diff.getBytes());
        final Patch patch = new Patch();
        patch.parse(stream);
        final Map<String, List<DiffCoordinates>> commentableDiffCoordinatesByFile = new HashMap<>();
        for (FileHeader file : patch.getFiles()) {
            // A deleted file has no new-side lines to comment on.
            if (file.getChangeType() == DiffEntry.ChangeType.DELETE) {
                continue;
            }
            final List<DiffCoordinates> diffCoordinatesList = new LinkedList<>();
            for (HunkHeader hunk : file.getHunks()) {
                addDiffCoordinatesForHunk(hunk, diffCoordinatesList);
            }
            // A later file header with the same new path replaces the earlier entry.
            commentableDiffCoordinatesByFile.put(normalizePath(file.getNewPath()), diffCoordinatesList);
        }
        return commentableDiffCoordinatesByFile;
    }

    /**
     * Trims whitespace, drops leading slashes, then turns backslashes into slashes. Example: "
     * /src\main\pom.xml " becomes "src/main/pom.xml". Leading backslashes are converted but not
     * dropped.
     */
    private String normalizePath(final String filePath) {
        final String normalizedPath =
                CharMatcher.is(SLASH).trimLeadingFrom(filePath.trim());
        return CharMatcher.is(BACKSLASH).replaceFrom(normalizedPath, SLASH);
    }

    private void addDiffCoordinatesForHunk(final HunkHeader hunk,
                                           final List<DiffCoordinates> diffCoordinatesList) {
        final String hunkDiff = new String(Arrays.copyOfRange(hunk.getBuffer(), hunk.getStartOffset(), hunk.getEndOffset()));
        // split drops trailing empty strings, so a final newline adds no line.
        final String[] lines = hunkDiff.split("\n");
        final DiffCoordinates coordinates = new DiffCoordinates();
        // The first hunk's first line is position 1. Each later hunk starts two past the last
        // recorded position: one for the next line and one for this hunk's "@@" header, which
        // takes a position but gets no coordinates. Example: a first hunk of 3 lines uses 1 to 3,
        // the next header takes 4 and its first line gets 5.
        coordinates.diffPosition = diffCoordinatesList.isEmpty() ? 1 : diffCoordinatesList.get(diffCoordinatesList.size() - 1).diffPosition + 2;
        // Counters start at the header's start lines and advance after each line is recorded.
        coordinates.newLineNumber = hunk.getNewStartLine();
        coordinates.oldLineNumber = hunk.getOldImage().getStartLine();
        for (String line : lines) {
            // The header neither takes a position nor advances the counters.
            if (line.startsWith("@@")) {
                // Hunk headers get no coordinates
                continue;
            }

            if (line.startsWith("+")) {
                // Added lines only get a new line number
                diffCoordinatesList.add(coordinates.createCopy(LineNumberInclusion.NEW_LINE_NUMBER));
                coordinates.newLineNumber++;
            } else if (line.startsWith("-")) {
                // Removed lines only get an old line number
                diffCoordinatesList.add(coordinates.createCopy(LineNumberInclusion.OLD_LINE_NUMBER));
                coordinates.oldLineNumber++;
            } else {
                // All others get both new and old line numbers
                diffCoordinatesList.add(coordinates.createCopy(LineNumberInclusion.BOTH_NUMBERS));
                coordinates.newLineNumber++;
                coordinates.oldLineNumber++;
            }
            // Every non-header line advances the position by one.
            coordinates.diffPosition++;
        }
    }

    /**
     * A POJO to capture how to map a diff coordinates. When processed on a line per line basic, for a give diff:
     * <p>
     * oldLineNumber determine the pre-diff positioning
     * newLineNumber determine the post-diff positioning
     * diffPosition onto which DiffPosition of the diff content
     */
    private static class DiffCoordinates {
        int oldLineNumber = 0;
        int newLineNumber = 0;
        int diffPosition = 0;

        /**
         * The side a line lacks stays 0, so 0 means no line on that side.
         */
        public DiffCoordinates createCopy(final LineNumberInclusion lineNumberTye) {
            DiffCoordinates copy = new DiffCoordinates();
            if (lineNumberTye == LineNumberInclusion.OLD_LINE_NUMBER) { // Removed lines only get an old line number
                copy.oldLineNumber = this.oldLineNumber;
            } else if (lineNumberTye == LineNumberInclusion.NEW_LINE_NUMBER) { // Added lines only get a new line number
                copy.newLineNumber = this.newLineNumber;
            } else { // All others get both new and old line numbers
                copy.newLineNumber = this.newLineNumber;
                copy.oldLineNumber = this.oldLineNumber;
            }
            copy.diffPosition = this.diffPosition;
            return copy;
        }

        @Override
        public String toString() {
            return "DiffCoordinates{" + "oldLineNumber=" + oldLineNumber
                    + ", newLineNumber=" + newLineNumber + ", diffPosition="
                    + diffPosition + '}';
        }
    }

    private enum LineNumberInclusion {
        OLD_LINE_NUMBER, NEW_LINE_NUMBER, BOTH_NUMBERS
    }
}
