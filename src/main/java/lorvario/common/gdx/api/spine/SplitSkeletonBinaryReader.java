/*
 * Reads Spine binaries that are split across files. After the skeleton, the main file holds only a
 * count followed by each animation's name and duration, from which LazyLoadingAnimation
 * placeholders are built; readAnimation reads nothing. Timelines come later from a per-animation
 * file in the main file's folder, which loadAnimation reads into the caller's array. getStream
 * must run before readSkeletonEnd, which reads from the stream stored there, and readSkeletonEnd
 * must run before loadAnimation, which uses the skeleton data, curve flag and folder saved
 * earlier.
 */
package lorvario.common.gdx.api.spine;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.DataInput;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.attachments.AttachmentLoader;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import lorvario.util.io.IOHelper;
import lorvario.util.system.MemoryManager;

public class SplitSkeletonBinaryReader extends SkeletonBinaryReader {

    public String id;

    public SpineApi spineApi;
    
    private InputStream stream;

    public SplitSkeletonBinaryReader(AttachmentLoader attachmentLoader) {
        super(attachmentLoader);
    }

    public SplitSkeletonBinaryReader(TextureAtlas atlas) {
        super(atlas);
    }

    public transient boolean optimizeCurves;
    public transient SkeletonData skeletonData;

    public transient FileHandle parentFile;

    @Override
    protected InputStream getStream(FileHandle file) {
	// The parent folder is kept for resolving animation files, and the stream for readSkeletonEnd.
	parentFile = file.parent();
	stream = super.getStream(file);
        return stream;
    }

    /**
     * shrink timelines of fully read skeleton
     */
    public void readFully(SkeletonData skeletonData) {
        // Reads nothing; it only trims every timeline array and the animation array to their
        // sizes.
        Array<Animation> animations = skeletonData.getAnimations();

        // shrink all collections
        for (Animation animation : animations) {
            animation.getTimelines();
            animation.getTimelines().shrink();
        }
        animations.shrink();

    }
    
    @Override
    protected void readSkeletonEnd(
	    SkeletonData skeletonData,
	    boolean optimizeCurves) throws IOException {

	this.skeletonData = skeletonData;
	this.optimizeCurves = optimizeCurves;

	// read clips info
        DataInputStream dataIn = new DataInputStream(stream);
        // read animations
        int animationsCount = dataIn.readInt();

        Array<Animation> animationsArr = skeletonData.getAnimations();
        // Reserves room for the count before the placeholders are appended; for example, a count
        // of 2 appends two placeholders.
        animationsArr.ensureCapacity(animationsCount);

        for (int i = 0; i < animationsCount; i++) {
            String name = dataIn.readUTF();
            float duration = dataIn.readFloat();

            LazyLoadingAnimation animation = new LazyLoadingAnimation(name, duration);
            // Each placeholder keeps this reader so that it can later call loadAnimation.
            animation.loader = this;
            animationsArr.add(animation);
        }
        // close data stream
        IOHelper.safeClose(dataIn);
        
        // free some resources
        animationsArr.shrink();
	this.stream = null;
    }

    public void loadAnimation(LazyLoadingAnimation animation, Array<Animation.Timeline> dest) {
	MemoryManager.check();

	String animationName = animation.getName();
	// For example, skeleton "hero" and animation "run" give "hero.run.anim", resolved against the
	// main file's folder.
	String filePath = skeletonData.getName() + "." + animationName + ".anim";
	FileHandle file = parentFile.child(filePath);

	// spineApi is optional; when it is set, it is told about each load before the file is read.
	if(spineApi != null) {
	    spineApi.onLoadAnimation(this, animation, file);
	}

	BufferedInputStream animIn = file.read(512);

	DataInput dataInput = getDataInput(animIn);
	// Uses the scale and the curve flag saved from the skeleton read, so the timelines match the
	// main skeleton.
	Animation animFull = readSingleAnimation(dataInput, animationName, getScale(), skeletonData, optimizeCurves);

	// get timeline only and ignore other props
	Array<Animation.Timeline> timelines = animFull.getTimelines();

	// The timelines are moved into dest, and the temporary animation's array is emptied so it
	// keeps no references to them.
	dest.ensureCapacity(timelines.size);
	dest.addAll(timelines);
	timelines.clear();
	timelines.shrink();

	// dispose stream in order to prevent leaks 
	IOHelper.safeClose(animIn);

	// free some resources
	dest.shrink();
	timelines.clear();
	timelines.shrink();

    }

    /**
     * Reads nothing, so the animations come only from the list read in readSkeletonEnd, and their
     * timelines come from loadAnimation.
     */
    @Override
    protected void readAnimation(DataInput input, String name, SkeletonData skeletonData, boolean optimizeCurves) {
	// do not read anything
    }

}
