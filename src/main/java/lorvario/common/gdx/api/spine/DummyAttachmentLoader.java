/*
 * Implements Spine's AttachmentLoader so skeleton data can be parsed with every attachment built
 * from its name alone. The skin and path arguments are ignored and no texture region is assigned,
 * so the resulting attachments carry structure but nothing to draw from an atlas. One shared
 * instance is exposed because the loader holds no state.
 */
package lorvario.common.gdx.api.spine;

import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.attachments.AttachmentLoader;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.esotericsoftware.spine.attachments.ClippingAttachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.PathAttachment;
import com.esotericsoftware.spine.attachments.PointAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;

/**
 * Creates attachments by name only, without loading the real attachment regions.
 */
public class DummyAttachmentLoader implements AttachmentLoader {
  
  /**
   * The loader holds no fields, so this single instance can be reused by any number of readers.
   */
  public static final DummyAttachmentLoader INSTANCE = new DummyAttachmentLoader();

  @Override
  public RegionAttachment newRegionAttachment(Skin skin, String name, String path) {
    // The path is ignored, so this attachment is returned with no region set.
    return new RegionAttachment(name);
  }

  @Override
  public MeshAttachment newMeshAttachment(Skin skin, String name, String path) {
    return new MeshAttachment(name);
  }

  @Override
  public BoundingBoxAttachment newBoundingBoxAttachment(Skin skin, String name) {
    return new BoundingBoxAttachment(name);
  }

  @Override
  public ClippingAttachment newClippingAttachment(Skin skin, String name) {
    return new ClippingAttachment(name);
  }

  @Override
  public PathAttachment newPathAttachment(Skin skin, String name) {
    return new PathAttachment(name);
  }

  @Override
  public PointAttachment newPointAttachment(Skin skin, String name) {
    return new PointAttachment(name);
  }

}
