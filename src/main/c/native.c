/*
 * The natives of com.obrilia.utils.Ffmpeg, on FFmpeg's libavformat, libavcodec and libswscale.
 * One file is open at a time: every call works on the file last passed to openFile.
 */
#include <jni.h>
#include <limits.h>
#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>
#include <libswscale/swscale.h>

static AVFormatContext *format;
static AVCodecContext *decoder;
static AVPacket *packet;
static AVFrame *frame;
static struct SwsContext *scaler;
static int stream = -1;
/* index of the frame held in `frame`: -1 right after openFile, INT_MAX when the position is lost */
static int lastIndex = -1;

static void closeFile(void) {
	avcodec_free_context(&decoder);
	avformat_close_input(&format);
	av_packet_free(&packet);
	av_frame_free(&frame);
	stream = -1;
	lastIndex = -1;
}

/*
 * 0 on success; 1 the file can't be opened as a media container, 2 its streams can't be read,
 * 3 it has no video stream, 4 no decoder opens its video stream.
 */
JNIEXPORT jint JNICALL Java_com_obrilia_utils_Ffmpeg_openFile(JNIEnv *env, jclass cls, jstring videoFile) {
	closeFile();
	const char *path = (*env)->GetStringUTFChars(env, videoFile, NULL);
	int status = avformat_open_input(&format, path, NULL, NULL);
	(*env)->ReleaseStringUTFChars(env, videoFile, path);
	if (status < 0) {
		return 1;
	}
	if (avformat_find_stream_info(format, NULL) < 0) {
		return 2;
	}
	const AVCodec *codec = NULL;
	stream = av_find_best_stream(format, AVMEDIA_TYPE_VIDEO, -1, -1, &codec, 0);
	if (stream < 0) {
		return 3;
	}
	if (codec == NULL || (decoder = avcodec_alloc_context3(codec)) == NULL
			|| avcodec_parameters_to_context(decoder, format->streams[stream]->codecpar) < 0
			|| avcodec_open2(decoder, codec, NULL) < 0) {
		return 4;
	}
	packet = av_packet_alloc();
	frame = av_frame_alloc();
	return 0;
}

/*
 * Counts the video packets by demuxing the whole file, so it leaves the file at its end.
 */
JNIEXPORT jint JNICALL Java_com_obrilia_utils_Ffmpeg_getFrameCount(JNIEnv *env, jclass cls) {
	int count = 0;
	if (frame == NULL) {
		return 0;
	}
	while (av_read_frame(format, packet) >= 0) {
		if (packet->stream_index == stream && !(packet->flags & AV_PKT_FLAG_DISCARD)) {
			count++;
		}
		av_packet_unref(packet);
	}
	return count;
}

/*
 * Decodes the next frame in stream order into `frame`; at the end of the file it drains the
 * decoder. Returns a negative value when no frame is left.
 */
static int decodeNext(void) {
	int status;
	while ((status = avcodec_receive_frame(decoder, frame)) == AVERROR(EAGAIN)) {
		if (av_read_frame(format, packet) < 0) {
			avcodec_send_packet(decoder, NULL);
			continue;
		}
		if (packet->stream_index == stream) {
			avcodec_send_packet(decoder, packet);
		}
		av_packet_unref(packet);
	}
	return status;
}

/*
 * Seeks to the key frame at or before frame `index` and decodes one frame. Returns the index
 * of that frame, from its time and the frame rate (frame 0 with no known rate), or INT_MAX.
 */
static int seekTo(int index) {
	AVStream *st = format->streams[stream];
	AVRational rate = st->avg_frame_rate.num ? st->avg_frame_rate : st->r_frame_rate;
	int64_t start = st->start_time == AV_NOPTS_VALUE ? 0 : st->start_time;
	int64_t time = rate.num ? start + av_rescale_q(index, av_inv_q(rate), st->time_base) : start;
	avcodec_flush_buffers(decoder);
	if (av_seek_frame(format, stream, time, AVSEEK_FLAG_BACKWARD) < 0 || decodeNext() < 0) {
		return INT_MAX;
	}
	if (!rate.num || frame->best_effort_timestamp == AV_NOPTS_VALUE) {
		return 0;
	}
	return (int) av_rescale_q(frame->best_effort_timestamp - start, st->time_base, av_inv_q(rate));
}

/*
 * Draws frame `index`, scaled to width x height, into the bitmap through Bitmap.setPixels.
 * A call for a frame up to deltaIndex frames after the last one drawn decodes on from there;
 * any other index seeks first. Past the last frame the bitmap is left as it is.
 */
JNIEXPORT void JNICALL Java_com_obrilia_utils_Ffmpeg_drawFrameAt(JNIEnv *env, jclass cls, jobject bitmap,
		jint width, jint height, jint index, jint deltaIndex) {
	if (frame == NULL) {
		return;
	}
	if (index <= lastIndex || index - lastIndex > deltaIndex) {
		lastIndex = seekTo(index);
	}
	while (lastIndex < index) {
		lastIndex = decodeNext() < 0 ? INT_MAX : lastIndex + 1;
	}
	if (lastIndex == INT_MAX) {
		return;
	}

	scaler = sws_getCachedContext(scaler, frame->width, frame->height, (enum AVPixelFormat) frame->format,
			width, height, AV_PIX_FMT_RGB32, SWS_BILINEAR, NULL, NULL, NULL);
	jintArray pixels = (*env)->NewIntArray(env, width * height);
	if (scaler == NULL || pixels == NULL) {
		return;
	}
	jint *argb = (*env)->GetIntArrayElements(env, pixels, NULL);
	uint8_t *planes[4] = { (uint8_t *) argb };
	int strides[4] = { width * 4 };
	sws_scale(scaler, (const uint8_t * const *) frame->data, frame->linesize, 0, frame->height, planes, strides);
	(*env)->ReleaseIntArrayElements(env, pixels, argb, 0);

	jmethodID setPixels = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bitmap), "setPixels", "([IIIIIII)V");
	(*env)->CallVoidMethod(env, bitmap, setPixels, pixels, 0, width, 0, 0, width, height);
	(*env)->DeleteLocalRef(env, pixels);
}
