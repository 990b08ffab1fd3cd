/*
 * Keeps undo/redo history and the set of drawn commands. mOperatingStack holds applied commands in
 * order, and mUndoStack holds undone ones for redo. mDisplayStack maps command ids to what is
 * shown, while mDisplayStackTemp only receives additions and is drawn by drawNUll. New commands go
 * through addCommand, which clears redo history and notifies the listener on transitions. undo and
 * redo move commands between the two history stacks and patch the display stack, and the gen
 * methods build a command from the current stacks and register it.
 */
package com.zalmevik.boardapi.command;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.util.SparseArray;

import com.zalmevik.boardapi.paint.HSPath;
import com.zalmevik.boardapi.util.GroupedItem;
import com.zalmevik.boardapi.util.GroupedSparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CommandManager {
	/**
	 * Each callback fires only on a transition: undo availability when the operating stack becomes
	 * or stops being empty, and redo availability likewise for the undo stack.
	 */
	public interface OnOperatingStatusChangedListener {
		void onCanUndoChanged(boolean change);
		void onCanRedoChanged(boolean change);
	}
	
	/**
	 * The counter is static, so it is shared by all managers. Post-increment hands out 0 first,
	 * then 1, 2 and so on.
	 */
	private static int sId = 0;
	static int generateId(){
		return sId ++;
	}
	private CommandStack mOperatingStack = new CommandStack();
	private CommandStack mUndoStack = new CommandStack();
	private CommandStack mDisplayStack = new CommandStack(); // 显示的命令
	private CommandStack mDisplayStackTemp = new CommandStack(); // 显示的命令
	private OnOperatingStatusChangedListener mListener;
	public void setOnOperatingStatusChangedListener(OnOperatingStatusChangedListener l){
		mListener = l;
	}
	/**
	 * A null command is ignored; any other command goes into both display stacks.
	 */
	public void addDisplayCommand(Command command){
		if (null != command) {
			mDisplayStack.push(command);
			mDisplayStackTemp.push(command);
		}
	}
	
	/**
	 * Also empties the operating stack's contents, while the undo stack and the listener are left
	 * alone.
	 */
	public void removeAllDisplayCommands(){
		mDisplayStack.getCommands().clear();
		mDisplayStackTemp.getCommands().clear();
		mOperatingStack.getCommands().clear();
	}
	/**
	 * Only the temp stack is cleared, so drawNUll shows nothing while drawDisplay is unchanged.
	 */
	public  void deleteDisplayCommands(){
	        mDisplayStackTemp.getCommands().clear();
         }
	/**
	 * Walks from the last index down, so removing the current entry by id shifts only entries
	 * already visited. Children flagged as deleted are stripped from groups, and a group left
	 * empty is removed. A plain command flagged as deleted is removed by its id.
	 */
	public void updateDisplayCommands(){
	 GroupedSparseArray<Command> commands = mDisplayStack.getCommands();
		for(int i  = commands.size() - 1; i >= 0;i-- ){
			Command command = commands.valueAt(i);
			if(command instanceof CommandGroup){
				 ArrayList<Command> mCommandList =((CommandGroup) command).getCommandList();
				 Iterator<Command> listIter = mCommandList.iterator();
				 while (listIter.hasNext()) {
					Command c = listIter.next();
					if( c!= null && c.getIsDelCommand()){
						listIter.remove();
					}
				}
				if(mCommandList.isEmpty()){
					mDisplayStack.getCommands().remove(command.mId );
				}
				
			}else if(command.getIsDelCommand()){
				mDisplayStack.getCommands().remove(command.mId );
				
			}
		}
	}
	/**
	 * The redo callback fires with false only if there was something to redo, and the undo stack
	 * is then cleared. The undo callback fires only when this push makes the size 1. For example,
	 * an empty stack plus one push gives true; a second push gives no callback.
	 */
	public void addCommand(Command command) {
		if (null != command) {
			mOperatingStack.push(command);	
			if (mListener!=null && mUndoStack.size() != 0) {
				mListener.onCanRedoChanged(false);
			}
			mUndoStack.clear();
			if (mOperatingStack.size() == 1 ) {
				if (mListener!=null) {
					mListener.onCanUndoChanged(true);
				}
			}
		}
	}
	public boolean canUndo(){
		return mOperatingStack.size() > 0;
	}
	public boolean canReDo(){
		return mUndoStack.size() > 0;
	}
	
	public boolean canReset(){
		return mOperatingStack != null && mOperatingStack.size() > 0  && mOperatingStack.lastElement() instanceof RoamCommand;
	}
	
	/**
	 * Undoes the trailing run of RoamCommands. Each undo pops the top, which is index i at that
	 * step. Index 0 is never examined: [Create, Roam, Roam] undoes twice, and [Roam, Roam] undoes
	 * once.
	 */
	public void reset(){
		if(canReset()){
			for (int i = mOperatingStack.size() - 1; i > 0;i--) {
				if(mOperatingStack.get(i) instanceof RoamCommand){
					undo();
				}else {
					break;
				}
			}
		}
	}
	
	/**
	 * Returns 1 when the redone command is a screen delete; otherwise, including when there is
	 * nothing to redo, it returns 0.
	 */
	public int redo() {
		int ret = 0;
		if (canReDo()) {
			Command command = mUndoStack.pop();
			Log.i("co_work", "redo current command"+command.getClass().getName());
			mOperatingStack.push(command);
			if(mUndoStack.size() == 0 && mListener != null){
				mListener.onCanRedoChanged(false);
			}
			if (mOperatingStack.size() == 1 && mListener != null) {
				mListener.onCanUndoChanged(true);
			}
			// The class-name substring match means any class whose name contains this text takes
			// this branch. removeAllDisplayCommands also clears the operating stack that the
			// command was just pushed onto.
			if(command.getClass().getName().contains("ScreenDelCommand")){
			    addDisplayCommand(command);
			    deleteDisplayCommands();
			    removeAllDisplayCommands();
			    ret =1;
			}else{
			    addDisplayCommand(command);
			}
			
		}
		return ret;
	}

	public void undo() {
		if (canUndo()) {
			Command command = mOperatingStack.pop();
			Log.i("co_work", "undo current command"+command.getClass().getName());
			mUndoStack.push(command);
			if (mOperatingStack.size() == 0 && mListener != null) {
				mListener.onCanUndoChanged(false);
			}
			if (mUndoStack.size() == 1 && mListener != null) {
				mListener.onCanRedoChanged(true);
			}
			if(command.getClass().getName().contains("ScreenDelCommand")){
			    removeDisplayCommand(command);
			}else{
			    removeDisplayCommand(command);
			}
		}
	}
	/**
	 * Restores the display to how it was before the command. A command with a predecessor puts
	 * that predecessor back under the predecessor's id; a command without one has its own id
	 * removed. Groups apply this rule to each child, whichever outer branch they reach.
	 */
	public void removeDisplayCommand(Command command){
	       if(command != null){
			 if(command.mCommand == null){
				if(command instanceof CommandGroup) {
					for (Command c : ((CommandGroup) command).getCommandList()) {
						 if(c == null) continue;
						 if(c.mCommand != null) {
						     mDisplayStack.getCommands().putItem(c.mCommand.mId, c.mCommand);
						    } else {
                                                     mDisplayStack.getCommands().remove(c.mId);
						    }
						}
				    } else  {
					mDisplayStack.getCommands().remove(command.mId);
				}
				
		   }else if(command instanceof CommandGroup){
				for (Command c : ((CommandGroup) command).getCommandList()) {
					 if(c == null) continue;
					 if(c.mCommand != null){
					        mDisplayStack.getCommands().putItem(c.mCommand.mId, c.mCommand);
					     }else{
						 mDisplayStack.getCommands().remove(c.mId);
						 
					     }
				}
				
		  }else{
			  // mCommand is non-null here, because the first branch caught null.
			  mDisplayStack.getCommands().putItem(command.mCommand.mId, command.mCommand);
		  }
	       }
	}
	/**
	 * Starts from the 1920x1080 screen and unions in the region of each display unit's element
	 * from the operating stack, tracking the widest stroke. Only edges that already go past the
	 * screen are pushed out by that width. For example, with left -50 and stroke 8 the left edge
	 * becomes -58, while a right edge inside 1920 stays 1920.
	 */
	public RectF genDisplayCommandRect(){
	 RectF rect = new RectF(0, 0, 1920, 1080);
         Iterator<? extends GroupedItem> iter = mOperatingStack.getDisplayUnits().iterator();
         int margin =0;
         
         while (iter.hasNext()) {
             DisplayElement element=((DisplayUnit) iter.next()).getDisplayElement();
             rect.union(element.getRegin());
             if(margin<element.mPaint.getStrokeWidth()){
                 // The int cast truncates, so a width of 7.6 counts as 7.
                 margin =(int) element.mPaint.getStrokeWidth();
             }
         }
         if(rect.left <0){
             rect.left=rect.left-margin;
         }
         if(rect.top<0){
             rect.top =rect.top-margin;
         }
         if(rect.right>1920){
             rect.right =rect.right+margin;
         }
         if(rect.bottom>1080){
             rect.bottom=rect.bottom+margin;
         }
         return    new RectF(rect.left, rect.top, rect.right, rect.bottom);
	}
	/**
	 * Null items are skipped. The element is picked by class-name substring in the order shown,
	 * and the first match wins, so any name containing "DelCommand" that is not caught earlier is
	 * cast to DelCommand. Anything else is read as a DisplayUnit.
	 */
	public ArrayList<HashMap<String, Object>> getDisplayCommandCacheData() {
		 Iterator<? extends GroupedItem> iter = mOperatingStack.getDisplayUnits().iterator();
		 ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		 while (iter.hasNext()) {
		     GroupedItem element=iter.next();
		     if(element!=null&&element.getClass()!=null&&element.getClass().getName()!=null){
		         DisplayElement mElement=null;
		         if(element.getClass().getName().contains("CreateCommand")){
		             mElement=((CreateCommand)element).getElement();
		         }else if(element.getClass().getName().contains("EraserCommand")){
		             mElement=((EraserCommand)element).mElement;
		     }else if(element.getClass().getName().contains("CreatChildCommand")){
		         mElement=((CreatChildCommand)element).mElement;
		     }else if(element.getClass().getName().contains("CutCommand")){
		         mElement=((CutCommand)element).mElement;
		     }else if(element.getClass().getName().contains("DelCommand")){
		         mElement=((DelCommand)element).mElement;
		     }else {
		         mElement=((DisplayUnit)element).getDisplayElement();
		     }
		     list.add(mElement.getCacheData());
	      }
              
         }
        return list;
		    
		}
	/**
	 * The output is keyed by command id, with a one-item list for each displayed CustomPath that
	 * has at least one point. That is the shape genMultiEraserCommand accepts.
	 */
	public SparseArray<ArrayList<CustomPath>> getCustomPaths(){
	    SparseArray<ArrayList<CustomPath>> out = new SparseArray<ArrayList<CustomPath>>();
	    GroupedSparseArray<Command> commands = mDisplayStack.getCommands();
	    Log.i("co_work", "commands size = "+commands.size());
            for(int i  = 0; i < commands.size();i++ ){
                Command command = commands.valueAt(i);
                if(command!=null&&command.mElement instanceof CustomPath){
                    Log.i("co_work", "command.mElement instanceof CustomPath ");
                    CustomPath element=(CustomPath) command.mElement;
                    // The code treats size >> 1 as the point count, so a size of 2 means one
                    // point.
                    if(element!=null&&element.getPoints()!=null&&(element.getPoints().size>>1)>0){
                        ArrayList<CustomPath> list=new ArrayList<CustomPath>();
                        list.add(element);
                        out.put(command.mId, list);
                    }
                }
           }
	    return out;
	}
	
	public void setOperatingStackDrawEnable(boolean enable) {
		mOperatingStack.setDrawEnable(enable);
	}
	public void draw(Canvas canvas) {
		if(null != canvas) {
			mOperatingStack.draw(canvas);
		}
	}

	public void drawEraser(Canvas canvas){
		if(null != canvas) {
			mOperatingStack.drawEraser(canvas);
		}
	}

	/**
	 * The temp stack only gains entries here and is cleared only by deleteDisplayCommands or
	 * removeAllDisplayCommands. It can therefore still hold commands that undo or
	 * updateDisplayCommands removed from mDisplayStack.
	 */
	public void drawNUll(Canvas canvas){
		if(null != canvas) {
			mDisplayStackTemp.draw(canvas);
		}
	}

	
	/*
	 * draw not selected 
	 */
	public void drawUnSelect(Canvas canvas){
		if(null != canvas) {
			mOperatingStack.drawUnSelect(canvas);
		}
	}
	
	public void drawDisplay(Canvas canvas) {
		if(null != canvas) {
			mDisplayStack.draw(canvas);
		}
	}
	/**
	 * Returns null without searching when the operating stack is empty.
	 */
	public Command selectCommand(PointF point){
		if (canUndo()) {
			return mOperatingStack.selectCommand(point);
		} else{
			return null;
		}
	}
	
	public void unSelectCommand(){
		mOperatingStack.unSelect();
	}
	
	
	public CommandStack getmOperatingStack(){
		return mOperatingStack;
	}
	
	public void genDelCommand(Command command){
		if (command == null) {
			return;
		}
		DelCommand delCommand = DelCommand.gen(command);
		if (delCommand != null) {
			addCommand(delCommand);
		}
	}
	
	/**
	 * The preview goes into a fresh stack returned to the caller and never enters history. The
	 * stack is empty if gen returns null.
	 */
	public CommandStack genPreviewZoomCommand(float key){
		CommandStack delList = new CommandStack();
		PreViewZoomCommand delCommand = PreViewZoomCommand.gen(key,mOperatingStack);
		if (delCommand != null) {
			delList.push(delCommand);
		}
		return delList;

	}
	
	/**
	 * Nothing happens when nothing is displayed. After a successful gen, the command is recorded
	 * and then the display stacks and the operating stack's contents are cleared.
	 */
	public void genScreenDelCommand(){
		if (mDisplayStack.isEmpty()) {
			return;
		}
		ScreenDelCommand delCommand = ScreenDelCommand.gen(mOperatingStack);
		if (delCommand != null) {
			addCommand(delCommand);
			removeAllDisplayCommands();
			
		}
	}

	/**
	 * Screen translation and screen zoom are recorded in history and also added to the display
	 * stacks so they draw.
	 */
	public void genScreenTranslateCommand(float dx, float dy) {
		if (mDisplayStack.isEmpty()) {
			return; // 没有显示元素不能移动
		}
		ScreenTranslateCommand command = ScreenTranslateCommand.gen(dx, dy, mDisplayStack);
		if (command != null) {
			addCommand(command);
			addDisplayCommand(command);
		}
	}
	
	public void genScreenZoomCommand(float key) {
		if (mDisplayStack.isEmpty()) {
			return;
		}
		ScreenZoomCommand command = ScreenZoomCommand.gen(key, mDisplayStack);
		if (command != null) {
			addCommand(command);
			addDisplayCommand(command);
		}
	}
	
	/**
	 * An element translation is recorded in history only; the display stacks are not touched.
	 */
	public void genTranslateCommand(float dx, float dy,Command mCommand) {
		if (mCommand == null) {
			return;
		}
		TranslateCommand command = TranslateCommand.gen(dx, dy, mCommand);
		if (command != null) {
			addCommand(command);
		}
	}
	
	public void genZoomCommand(float key,Command mCommand,PointF point) {
		if (mCommand == null) {
			return;
		}
		ZoomCommand command = ZoomCommand.gen(key, mCommand, point);
		if (command != null) {
			addCommand(command);
		}
	}
	
	
	public void genMultiDelCommand(HSPath path,Canvas canvas) {
		CommandStack commandStack = mOperatingStack;
		
		if (commandStack.isEmpty()) {
			return;
		}
		MutiDelCommand delMultiCommand = MutiDelCommand.gen(commandStack, path, canvas);
		if (delMultiCommand != null) {
			addCommand(delMultiCommand);
		}
	}
	/**
	 * The eraser result is recorded in history and also added to the display stacks.
	 */
	public void genMultiEraserCommand(SparseArray<ArrayList<CustomPath>> eraserEffectPath) {
		CommandStack commandStack = mOperatingStack;
		
		if (commandStack.isEmpty()) {
			return;
		}
		MutiEraserCommand multiEraserCommand = MutiEraserCommand.gen(commandStack, eraserEffectPath);
		if (multiEraserCommand != null) {
		        Log.i("co_work", "  addCommand(command) erasercommand");
			addCommand(multiEraserCommand);
			addDisplayCommand(multiEraserCommand);
		}
	}
	public DisplayUnit generateDispalayUnit(DisplayElement de, Paint paint,boolean isHide) {
		return new DisplayUnit(de, paint,isHide);
	}

	/**
	 * This is an inner class, so instances belong to a manager and are made through
	 * generateDispalayUnit. That method passes its isHide argument into the select field.
	 */
	public class DisplayUnit {
		public DisplayElement element;
		public Paint paint;
		public boolean select;
		public DisplayUnit(DisplayElement element, Paint paint,boolean select) {
			this.element = element;
			this.paint = paint;
			this.select = select;
		}
		public DisplayElement getDisplayElement() {
			return element;
		}
	}
	
}
