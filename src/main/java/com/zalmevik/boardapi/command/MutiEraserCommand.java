/*
 * Turns the result of an eraser pass into a group of commands. outputSegment maps a stored command
 * id to the pieces left after erasing, and ids with no stored command are skipped. A null or empty
 * piece list erases the whole stroke. Several pieces erase it and add one child per piece, and a
 * single piece becomes a cut.
 */
package com.zalmevik.boardapi.command;

import android.graphics.Paint;
import android.util.SparseArray;

import com.zalmevik.boardapi.util.GroupedSparseArray;

import java.util.ArrayList;

public class MutiEraserCommand extends CommandGroup {

	protected MutiEraserCommand(CommandGroup command) {
		super(command);
	}

	public static MutiEraserCommand gen(CommandStack stack, SparseArray<ArrayList<CustomPath>> outputSegment) {
		Command command = null;
		MutiEraserCommand mec = null;

		if (!stack.isEmpty()) {

			command = stack.lastElement();
			if (command == null || !(command instanceof CommandGroup)) {
				command = null;
			}
			mec = new MutiEraserCommand((CommandGroup) command);
			GroupedSparseArray commands = stack.getCommands();

			for (int i = 0; i < outputSegment.size(); i++) {

				Command cmd = (Command) commands.get(outputSegment.keyAt(i));
				if (cmd == null) {
					continue;
				}
				ArrayList<CustomPath> pathList = outputSegment.valueAt(i);

				if (pathList == null || pathList.size() == 0) {
					mec.add(EraserCommand.gen(cmd));
				} else {
					if (pathList.size() > 1) {
						Paint p = cmd.mPaint;
						mec.add(EraserCommand.gen(cmd));
						for (int j = 0; j < pathList.size(); j++) {
							// Each child gets the erased stroke's paint and its parent id, so it
							// stays in that group.
							mec.add(new CreatChildCommand(pathList.get(j), p, cmd.mParentId));
						}
					} else if (pathList.size() == 1) {
						// Point counts are compared after >>1, so 10 and 11 points count as equal;
						// then a cut is added only if the piece's region is non-empty and differs
						// from the stored element's, which must be a CustomPath.
						if (pathList.get(0).getPoints().size >> 1 == ((CustomPath) cmd.mElement).getPoints().size >> 1) {
							if (!(pathList.get(0).getRegin().isEmpty())
									&& !(pathList.get(0).getRegin().equals(((CustomPath) cmd.mElement).getRegin()))) {
								Command cutCommand = CutCommand.gen(cmd, pathList.get(0));
								if (cutCommand == null) {
									continue;
								}
								mec.add(cutCommand);
							}
						}

						else if (pathList.size() == 1
								&& (pathList.get(0).getPoints().size >> 1 != ((CustomPath) cmd.mElement)
										.getPoints().size >> 1)) {
							Command cutCommand = CutCommand.gen(cmd, pathList.get(0));
							if (cutCommand == null) {
								continue;
							}
							mec.add(cutCommand);
						}
					}

				}
			}
		}
		return mec;
	}

}
