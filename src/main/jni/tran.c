/*
 * JNI glue of com.example.hellojni.Tran: WAV (16-bit PCM) to MP3 with LAME.
 * Built as libmp3lame.so against Debian's libmp3lame-dev (-lmp3lame).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <lame/lame.h>

#define FRAMES 8192

static unsigned int le32(const unsigned char *p)
{
	return p[0] | (p[1] << 8) | (p[2] << 16) | ((unsigned int) p[3] << 24);
}

static unsigned int le16(const unsigned char *p)
{
	return p[0] | (p[1] << 8);
}

/* Reads the RIFF header up to the start of the data chunk; returns 0 on success. */
static int read_wav_header(FILE *in, int *channels, int *rate, unsigned int *data_size)
{
	unsigned char h[12], c[8], fmt[16];
	int have_fmt = 0;

	if (fread(h, 1, 12, in) != 12 || memcmp(h, "RIFF", 4) != 0 || memcmp(h + 8, "WAVE", 4) != 0)
		return -1;
	while (fread(c, 1, 8, in) == 8) {
		unsigned int size = le32(c + 4);
		if (memcmp(c, "fmt ", 4) == 0) {
			if (size < 16 || fread(fmt, 1, 16, in) != 16)
				return -1;
			/* 1 = PCM, 0xFFFE = WAVE_FORMAT_EXTENSIBLE; only 16-bit samples are taken */
			if ((le16(fmt) != 1 && le16(fmt) != 0xFFFE) || le16(fmt + 14) != 16)
				return -1;
			*channels = le16(fmt + 2);
			*rate = le32(fmt + 4);
			if (*channels < 1 || *channels > 2)
				return -1;
			have_fmt = 1;
			size -= 16;
		} else if (memcmp(c, "data", 4) == 0) {
			*data_size = size;
			return have_fmt ? 0 : -1;
		}
		if (fseek(in, size + (size & 1), SEEK_CUR) != 0)
			return -1;
	}
	return -1;
}

static int convert(const char *input, const char *output)
{
	int channels = 0, rate = 0, ret = -1;
	unsigned int data_size = 0, left;
	FILE *in, *out = NULL;
	lame_global_flags *gf = NULL;
	unsigned char *raw = NULL, *mp3 = NULL;
	short *pcm = NULL;
	int mp3_size = FRAMES * 5 / 4 + 7200;

	in = fopen(input, "rb");
	if (in == NULL) {
		fprintf(stderr, "tran: cannot open %s\n", input);
		return -1;
	}
	if (read_wav_header(in, &channels, &rate, &data_size) != 0) {
		fprintf(stderr, "tran: %s is not a 16-bit PCM WAV file\n", input);
		goto done;
	}
	out = fopen(output, "wb");
	if (out == NULL) {
		fprintf(stderr, "tran: cannot write %s\n", output);
		goto done;
	}
	gf = lame_init();
	if (gf == NULL)
		goto done;
	lame_set_in_samplerate(gf, rate);
	lame_set_num_channels(gf, channels);
	if (lame_init_params(gf) < 0) {
		fprintf(stderr, "tran: LAME cannot encode %d Hz, %d channel(s)\n", rate, channels);
		goto done;
	}
	raw = malloc(FRAMES * channels * 2);
	pcm = malloc(FRAMES * channels * sizeof(short));
	mp3 = malloc(mp3_size);
	/* a data size of 0 or 0xFFFFFFFF (header never finished) means: up to the end of the file */
	left = (data_size == 0 || data_size == 0xFFFFFFFF) ? 0xFFFFFFFF : data_size;
	for (;;) {
		size_t want = FRAMES * channels * 2, got, i;
		int frames, n;
		if (want > left)
			want = left;
		got = fread(raw, 1, want, in);
		frames = got / (channels * 2);
		if (frames == 0)
			break;
		left -= got;
		for (i = 0; i < (size_t) frames * channels; i++)
			pcm[i] = (short) le16(raw + i * 2);
		if (channels == 1)
			n = lame_encode_buffer(gf, pcm, pcm, frames, mp3, mp3_size);
		else
			n = lame_encode_buffer_interleaved(gf, pcm, frames, mp3, mp3_size);
		if (n < 0 || fwrite(mp3, 1, n, out) != (size_t) n) {
			fprintf(stderr, "tran: encoding %s failed\n", input);
			goto done;
		}
	}
	{
		int n = lame_encode_flush(gf, mp3, mp3_size);
		if (n > 0)
			fwrite(mp3, 1, n, out);
	}
	ret = 0;
done:
	if (gf != NULL)
		lame_close(gf);
	free(raw);
	free(pcm);
	free(mp3);
	if (out != NULL)
		fclose(out);
	fclose(in);
	return ret;
}

JNIEXPORT void JNICALL Java_com_example_hellojni_Tran_test(JNIEnv *env, jobject thiz)
{
	printf("LAME %s\n", get_lame_version());
	fflush(stdout);
}

JNIEXPORT jstring JNICALL Java_com_example_hellojni_Tran_getVersion(JNIEnv *env, jobject thiz)
{
	return (*env)->NewStringUTF(env, get_lame_version());
}

JNIEXPORT void JNICALL Java_com_example_hellojni_Tran_convert(JNIEnv *env, jobject thiz, jstring input, jstring output)
{
	const char *in = (*env)->GetStringUTFChars(env, input, NULL);
	const char *out = (*env)->GetStringUTFChars(env, output, NULL);
	convert(in, out);
	(*env)->ReleaseStringUTFChars(env, input, in);
	(*env)->ReleaseStringUTFChars(env, output, out);
}
